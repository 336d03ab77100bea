// Stand-in for the Play Billing client library, which is not served: it answers unpaid. Nothing is
// owned unless a test's own call to BillingClient.setOwnedForTest marks a sku owned.
// Only what com.jalrenor.billing calls, under the names it calls.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
	public static class PurchasesResult {
		private final int responseCode;

		private final List<Purchase> purchases;

		PurchasesResult(int responseCode, List<Purchase> purchases) {
			this.responseCode = responseCode;
			this.purchases = purchases;
		}

		/** The response code, 0 for success. */
		public int a() {
			return responseCode;
		}

		/** The purchases. */
		public List<Purchase> b() {
			return purchases;
		}
	}

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	/** The sku. */
	public String a() {
		return sku;
	}
}
