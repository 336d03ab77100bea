// Stand-in for the Play Billing client library, which is not served: it answers unpaid. Nothing is
// owned unless a test's own call to BillingClient.setOwnedForTest marks a sku owned.
// Only what com.jalrenor.billing calls, under the names it calls.
package com.android.billingclient.api;

public class BillingFlowParams {
	public static class Builder {
		private String sku;

		private String type;

		/** Sets the sku. */
		public Builder a(String sku) {
			this.sku = sku;
			return this;
		}

		/** Sets the type. */
		public Builder b(String type) {
			this.type = type;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(sku, type);
		}
	}

	private final String sku;

	private final String type;

	private BillingFlowParams(String sku, String type) {
		this.sku = sku;
		this.type = type;
	}

	/** A new builder. */
	public static Builder h() {
		return new Builder();
	}
}
