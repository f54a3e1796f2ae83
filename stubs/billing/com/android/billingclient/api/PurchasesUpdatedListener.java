// Stand-in for Google Play Billing 3.x (com.android.billingclient:billing): only the members the app calls.
// There is no Play store here; it always answers unpaid (see BillingClient).
package com.android.billingclient.api;

/** Told the end of a purchase flow. */
public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
