// Stand-in for Google Play Billing 3.x (com.android.billingclient:billing): only the members the app calls.
// There is no Play store here; it always answers unpaid (see BillingClient).
package com.android.billingclient.api;

/** The purchase token that acknowledgePurchase acts on. */
public class AcknowledgePurchaseParams {
	String purchaseToken;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

		public Builder setPurchaseToken(String purchaseToken) {
			params.purchaseToken = purchaseToken;
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return params;
		}
	}
}
