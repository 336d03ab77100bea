/*
 * Checks that ownership of the pro version item decides whether ads stay on. Both singletons start
 * as the app starts them, and the main looper is idled so billing answers arrive. Each test reads
 * ownership from PurchaseManager and measures ads through the stored interstitial chance, which
 * grows only while ads are on. To simulate ownership, the owned mark is set on BillingClient
 * before a restart.
 */
package com.jalrenor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.jalrenor.ads.AdManager;
import com.jalrenor.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    /**
     * The product ID under which the test billing client stores ownership; the app refers to it by
     * the key "proversion".
     */
    private static final String SKU = "com.jalrenor.djvureader.proversion";

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        start();
    }

    /** The owned mark and the singletons outlive the test: leave them unpaid for the next. */
    @After
    public void tearDown() {
        // Clearing the mark before the restart makes the restarted singletons read an unpaid
        // state.
        BillingClient.setOwnedForTest(SKU, false);
        start();
    }

    /** As MainActivity starts them; the billing service answers on the main looper. */
    private static void start() {
        Map<String, String> items = new HashMap<>();
        items.put("proversion", SKU);
        PurchaseManager.init(items);
        AdManager.getInstance().init("ADMOB_APP_ID", "ADMOB_AD_UNIT_ID_1", "ADMOB_AD_UNIT_ID_2");
        // Billing replies are posted to the main looper, so ownership is known only after this
        // idle.
        ShadowLooper.idleMainLooper();
    }

    /** Each call with ads on raises the stored interstitial chance by 0.02. */
    private static float interstitialChanceAfterOneCall() {
        AdManager.getInstance().maybeShowInterstitial();
        // Reads the float under "probability" in the "AdManager" preferences, 0 when absent.
        return AppContext.getContext().getSharedPreferences("AdManager", Context.MODE_PRIVATE)
                .getFloat("probability", 0f);
    }

    @Test
    public void unpaidKeepsAdsAndTheRemoveAdsFlowEndsUnpaid() {
        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        assertFalse(purchaseManager.isOwned("proversion"));

        // A built but unstarted activity is enough to launch the flow. The idle afterwards
        // delivers the billing result, which here leaves the item unowned.
        purchaseManager.launchPurchaseFlow("proversion", Robolectric.buildActivity(Activity.class).get());
        ShadowLooper.idleMainLooper();

        assertFalse(purchaseManager.isOwned("proversion"));
        // Starting from 0, one call with ads on stores exactly 0.02.
        assertEquals(0.02f, interstitialChanceAfterOneCall(), 0f);
    }

    @Test
    public void ownedProversionFoundAtStartDropsAds() {
        // Marked owned before a restart, so init finds the item rather than a purchase.
        BillingClient.setOwnedForTest(SKU, true);
        start();

        assertTrue(PurchaseManager.getInstance().isOwned("proversion"));
        // With ads dropped, the call leaves the chance at its default of 0.
        assertEquals(0f, interstitialChanceAfterOneCall(), 0f);
    }
}
