package com.calvotor.PuyoQuest.payment.util;

/**
 * The outcome of a billing call: the store's response code (0 is OK) or one of IabHelper's own
 * negative codes, with a message.
 */
public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return this.response;
	}

	public String getMessage() {
		return this.message;
	}

	public boolean isFailure() {
		return this.response != IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + this.message + " (response: " + this.response + ")";
	}
}
