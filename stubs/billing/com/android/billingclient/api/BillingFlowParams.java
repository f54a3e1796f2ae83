// Stand-in for Google Play Billing 3.x (com.android.billingclient:billing): only the members the app calls.
// There is no Play store here; it always answers unpaid (see BillingClient).
package com.android.billingclient.api;

/** What launchBillingFlow buys: the SKU and, for a subscription change, the old one. */
public class BillingFlowParams {
	SkuDetails skuDetails;
	String oldSku;
	String oldSkuPurchaseToken;
	int prorationMode;

	public static final class ProrationMode {
		public static final int IMMEDIATE_AND_CHARGE_PRORATED_PRICE = 2;
		public static final int DEFERRED = 4;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		final BillingFlowParams params = new BillingFlowParams();

		public Builder setSkuDetails(SkuDetails skuDetails) {
			params.skuDetails = skuDetails;
			return this;
		}

		public Builder setOldSku(String oldSku, String purchaseToken) {
			params.oldSku = oldSku;
			params.oldSkuPurchaseToken = purchaseToken;
			return this;
		}

		public Builder setReplaceSkusProrationMode(int mode) {
			params.prorationMode = mode;
			return this;
		}

		public BillingFlowParams build() {
			return params;
		}
	}
}
