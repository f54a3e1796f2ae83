// Stand-in for Google Play Billing 3.x (com.android.billingclient:billing): only the members the app calls.
// There is no Play store here; it always answers unpaid (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from its JSON (productId, purchaseToken, acknowledged) as the real one. */
public class Purchase {
	final String originalJson;
	final String signature;
	final JSONObject json;
	String type = BillingClient.SkuType.INAPP;
	boolean acknowledged;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.json = new JSONObject(jsonPurchaseInfo);
		this.acknowledged = json.optBoolean("acknowledged", true);
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	/** The answer of BillingClient.queryPurchases. */
	public static class PurchasesResult {
		final BillingResult billingResult;
		final List<Purchase> purchasesList;

		PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
			this.billingResult = billingResult;
			this.purchasesList = purchasesList;
		}

		public int getResponseCode() {
			return billingResult.getResponseCode();
		}

		public List<Purchase> getPurchasesList() {
			return purchasesList;
		}
	}
}
