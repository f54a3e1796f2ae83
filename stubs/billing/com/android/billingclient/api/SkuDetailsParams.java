// Stand-in for Google Play Billing 3.x (com.android.billingclient:billing): only the members the app calls.
// There is no Play store here; it always answers unpaid (see BillingClient).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** The SKUs and the type asked by querySkuDetailsAsync. */
public class SkuDetailsParams {
	List<String> skus = new ArrayList<>();
	String type;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		final SkuDetailsParams params = new SkuDetailsParams();

		public Builder setSkusList(List<String> skus) {
			params.skus = new ArrayList<>(skus);
			return this;
		}

		public Builder setType(String type) {
			params.type = type;
			return this;
		}

		public SkuDetailsParams build() {
			return params;
		}
	}
}
