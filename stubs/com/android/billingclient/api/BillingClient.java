// Stand-in for the Play Billing client library, which is not served: it answers unpaid. Nothing is
// owned unless a test's own call to BillingClient.setOwnedForTest marks a sku owned.
// Only what com.jalrenor.billing calls, under the names it calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private static final Set<String> ownedSkus = new LinkedHashSet<>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final PurchasesUpdatedListener listener;

	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/**
	 * For tests only, and the only way anything becomes owned: marks the
	 * sku owned, or no longer owned, for queries made after this call.
	 */
	public static void setOwnedForTest(String sku, boolean owned) {
		if (owned) {
			ownedSkus.add(sku);
		} else {
			ownedSkus.remove(sku);
		}
	}

	/** Whether the client is ready. */
	public boolean a() {
		return ready;
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				// Setup always succeeds with code 0 and no disconnect is reported, unlike the real
				// client, where both can fail.
				stateListener.onBillingSetupFinished(0);
			}
		});
	}

	/** Queries the owned purchases of the given type. */
	public Purchase.PurchasesResult a(String type) {
		List<Purchase> purchases = new ArrayList<>();

		// The type is ignored: every owned sku is returned, where the real query gives only
		// purchases of that type.
		for (String sku : ownedSkus) {
			purchases.add(new Purchase(sku));
		}

		return new Purchase.PurchasesResult(0, purchases);
	}

	/** No payment is taken: the flow ends cancelled (1). */
	public void launchBillingFlow(Activity activity, BillingFlowParams params) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchasesUpdated(1, null);
			}
		});
	}
}
