// Stand-in for the Play Billing client library, which is not served: it answers unpaid. Nothing is
// owned unless a test's own call to BillingClient.setOwnedForTest marks a sku owned.
// Only what com.jalrenor.billing calls, under the names it calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(int responseCode);

	void onBillingServiceDisconnected();
}
