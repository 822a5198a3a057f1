package com.calvotor.PuyoQuest.payment.util;

/**
 * Thrown by Base642.decode for text that is not Base64.
 */
public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
