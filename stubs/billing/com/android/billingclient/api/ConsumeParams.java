// Stand-in for Google Play Billing 3.x (com.android.billingclient:billing): only the members the app calls.
// There is no Play store here; it always answers unpaid (see BillingClient).
package com.android.billingclient.api;

/** The purchase token that consumeAsync acts on. */
public class ConsumeParams {
	String purchaseToken;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		final ConsumeParams params = new ConsumeParams();

		public Builder setPurchaseToken(String purchaseToken) {
			params.purchaseToken = purchaseToken;
			return this;
		}

		public ConsumeParams build() {
			return params;
		}
	}
}
