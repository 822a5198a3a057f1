package com.calvotor.PuyoQuest.payment.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query found: the owned purchases and the store's details of each product, by product id.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();
	final Map<String, String> skuDetails = new HashMap<String, String>();

	/**
	 * The product's details as the store's JSON, or null for a product the store did not list.
	 */
	public String getSkuDetails(String sku) {
		return this.skuDetails.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return this.purchases.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(this.purchases.values());
	}

	/**
	 * A later purchase of the same product replaces the earlier one.
	 */
	public void addPurchase(Purchase purchase) {
		this.purchases.put(purchase.getSku(), purchase);
	}
}
