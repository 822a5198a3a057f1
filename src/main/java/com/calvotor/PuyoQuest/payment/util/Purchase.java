package com.calvotor.PuyoQuest.payment.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the signed JSON and its signature.
 */
public class Purchase {
	private final String itemType;
	private final String orderId;
	private final String packageName;
	private final String sku;
	private final long purchaseTime;
	private final int purchaseState;
	private final String developerPayload;
	private final String token;
	private final String originalJson;
	private final String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.orderId = json.optString("orderId");
		this.packageName = json.optString("packageName");
		this.sku = json.optString("productId");
		this.purchaseTime = json.optLong("purchaseTime");
		this.purchaseState = json.optInt("purchaseState");
		this.developerPayload = json.optString("developerPayload");
		this.token = json.optString("token", json.optString("purchaseToken"));
		this.signature = signature;
	}

	public String getItemType() {
		return this.itemType;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public String getSku() {
		return this.sku;
	}

	public long getPurchaseTime() {
		return this.purchaseTime;
	}

	public int getPurchaseState() {
		return this.purchaseState;
	}

	public String getDeveloperPayload() {
		return this.developerPayload;
	}

	public String getToken() {
		return this.token;
	}

	public String getOriginalJson() {
		return this.originalJson;
	}

	public String getSignature() {
		return this.signature;
	}
}
