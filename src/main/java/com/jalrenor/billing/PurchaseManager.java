/*
 * Keeps one app-wide billing helper that maps product keys to store SKUs, records owned purchases
 * and notifies registered listeners when a known product is bought. init builds both lookup maps
 * and the instance, and its constructor at once queues a query of existing in-app purchases. Every
 * billing call goes through runWhenConnected, which either runs it straight away or queues it
 * until the connection callback flushes the queue. Purchases from that query and from the
 * purchase-update listener both end in handlePurchase, which fills the set that isOwned later
 * scans. getInstance returns null until init has run.
 */
package com.jalrenor.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.jalrenor.app.AppContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Manages purchases
 *
 */
public class PurchaseManager {
	/**
	 * Listens for purchases
	 *
	 */
	public static interface PurchaseListener {
		/**
		 * Called when the user made a purchase
		 *
		 * @param productKey: the key of the product purchase
		 */
		void onPurchased(String productKey);
	}

	/**
	 * Listens for pending actions while connecting to the billing service.
	 *
	 */
	private static interface PendingAction {
		/**
		 * Called when the manager connected to the billing service
		 *
		 * @param failed: whether the connection operation failed
		 */
		void run(boolean failed);
	}

	/**
	 * Receives the result of a query for the user's purchases.
	 *
	 */
	private static interface OwnedPurchasesCallback {
		/**
		 * Called when the query is complete.
		 *
		 * @param purchases: the list of purchases queried or null if the
		 *                   operation failed
		 */
		void onResult(List<Purchase> purchases);
	}

	private static PurchaseManager instance;

	private final Map<String, String> skuByKey;

	/**
	 * Inverse of skuByKey, built in init; if two keys share one SKU, only the key put last during
	 * iteration is kept.
	 */
	private final Map<String, String> keyBySku;

	/**
	 * Holds every Purchase passed to handlePurchase, even ones whose value maps to no product key;
	 * isOwned scans it linearly.
	 */
	private final HashSet<Purchase> ownedSkus;

	/**
	 * A non-empty queue means a connection attempt has already been started and its callback will
	 * run these actions.
	 */
	private final LinkedList<PendingAction> pendingActions;

	/**
	 * Being a set, a listener added twice is still notified once per purchase.
	 */
	private final HashSet<PurchaseListener> purchaseListeners;

	private final BillingClient billingClient;

	private final BillingClientStateListener connectionListener;

	private PurchaseManager(Map<String, String> skuByKey, Map<String, String> keyBySku) {
		this.skuByKey = skuByKey;
		this.keyBySku = keyBySku;

		ownedSkus = new HashSet<>();
		pendingActions = new LinkedList<>();
		purchaseListeners = new HashSet<>();

		// Receives the results of launched purchase flows; a non-zero code or a null list is
		// dropped without notice.
		PurchasesUpdatedListener updateListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
				// response code 0 means success
				if (responseCode == 0 && purchases != null) {
					for (Purchase purchase : purchases) {
						handlePurchase(purchase);
					}
				}
			}
		};

		connectionListener = new BillingClientStateListener() {
			@Override
			public void onBillingServiceDisconnected() {
			}

			@Override
			public void onBillingSetupFinished(int responseCode) {
				// Any non-zero setup code marks every queued action as failed, and each action
				// decides how to react.
				boolean failed = responseCode != 0;
				// The queue is copied and cleared before running, so an action that calls
				// runWhenConnected again finds an empty queue and starts a new connection instead
				// of changing the list being iterated.
				LinkedList<PendingAction> actions =
						new LinkedList<>(pendingActions);

				pendingActions.clear();

				for (PendingAction action : actions) {
					action.run(failed);
				}
			}
		};

		BillingClient.Builder builder =
				BillingClient.newBuilder(AppContext.getContext());

		builder.setListener(updateListener);

		billingClient = builder.build();

		// Being the first queued action, its results reach only the listeners added before the
		// connection completes.
		queryOwnedPurchases(new OwnedPurchasesCallback() {
			@Override
			public void onResult(List<Purchase> purchases) {
				if (purchases != null) {
					for (Purchase purchase : purchases) {
						handlePurchase(purchase);
					}
				}
			}
		});
	}

	/**
	 * Returns the manager existing instance or null.
	 *
	 */
	public static PurchaseManager getInstance() {
		return instance;
	}

	private void handlePurchase(Purchase purchase) {
		ownedSkus.add(purchase);

		// The value of purchase.a() is looked up in keyBySku; a purchase with no matching entry is
		// stored but notifies nobody.
		String productKey = keyBySku.get(purchase.a());

		if (productKey != null) {
			for (PurchaseListener listener : purchaseListeners) {
				listener.onPurchased(productKey);
			}
		}
	}

	private void runWhenConnected(PendingAction action) {
		// When billingClient.a() is true the action runs synchronously with failed false.
		// Otherwise only the first queued action calls startConnection, so three calls made before
		// setup finishes share one attempt and run in queue order.
		if (billingClient.a()) {
			action.run(false);
		} else {
			boolean wasEmpty = pendingActions.isEmpty();

			pendingActions.add(action);

			if (wasEmpty) {
				billingClient.startConnection(connectionListener);
			}
		}
	}

	private void queryOwnedPurchases(final OwnedPurchasesCallback callback) {
		runWhenConnected(new PendingAction() {
			@Override
			public void run(boolean failed) {
				// A failed connection gives the callback null, the same as a failed query, so the
				// two cases look alike to it.
				if (failed) {
					if (callback != null) {
						callback.onResult(null);
					}
					return;
				}

				Purchase.PurchasesResult result =
						billingClient.a("inapp");

				// The query counts as successful only for a non-null result whose a() is 0; then
				// the callback gets result.b(), otherwise null.
				boolean resultSucceeded = result != null &&
						result.a() == 0;

				if (callback != null) {
					callback.onResult(resultSucceeded ? result.b() : null);
				}
			}
		});
	}

	/**
	 * Initializes the manager.
	 *
	 * @param skuByKey: a SKU map, where the key is an identifier for a product
	 *                  and the value is SKU.
	 */
	public static void init(Map<String, String> skuByKey) {
		Map<String, String> keyBySku = new HashMap<>();

		for (Map.Entry<String, String> entry : skuByKey.entrySet()) {
			String productKey = entry.getKey();
			String sku = entry.getValue();

			// Example: {pro -> sku1, extra -> sku2} gives keyBySku {sku1 -> pro, sku2 -> extra}.
			keyBySku.put(sku, productKey);
		}

		instance = new PurchaseManager(skuByKey, keyBySku);
	}

	/**
	 * Adds a listener for purchases.
	 *
	 * @param listener: the listener to add
	 */
	public final void addPurchaseListener(PurchaseListener listener) {
		purchaseListeners.add(listener);
	}

	/**
	 * Launches the flow for the given product.
	 *
	 * @param productKey: the product for which to purchase
	 * @param activity:   the activity to purchase from
	 */
	public void launchPurchaseFlow(final String productKey, final Activity
			activity) {

		final String sku = skuByKey.get(productKey);

		// An unknown product key returns without connecting or reporting anything.
		if (sku == null) {
			return;
		}

		runWhenConnected(new PendingAction() {
			@Override
			public void run(boolean failed) {
				// On a failed connection the request is dropped silently; a completed purchase
				// arrives later through the update listener, not here.
				if (!failed) {
					BillingFlowParams.Builder builder =
							BillingFlowParams.h();

					builder.a(sku);
					builder.b("inapp");

					BillingFlowParams billingFlowParams =
							builder.build();

					billingClient.launchBillingFlow(activity, billingFlowParams);
				}
			}
		});
	}

	/**
	 * Returns whether the user owns the given product.
	 *
	 * @param productKey: the key of the product
	 */
	public final boolean isOwned(String productKey) {
		String sku = skuByKey.get(productKey);

		// Only purchases already recorded count, so this is false for an unknown key and before
		// the initial query has finished.
		if (sku != null) {
			for (Purchase purchase : ownedSkus) {
				if (sku.equals(purchase.a())) {
					return true;
				}
			}
		}

		return false;
	}
}
