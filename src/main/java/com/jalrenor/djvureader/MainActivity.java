/*
 * Starts the reader. The native djvureader library is loaded when the class is first initialised,
 * and the root screen is built after one-time set-up of theme, purchases, ads and colours.
 */
package com.jalrenor.djvureader;

import android.support.v4.content.ContextCompat;

import com.jalrenor.ads.AdManager;
import com.jalrenor.app.AppContext;
import com.jalrenor.billing.PurchaseManager;
import com.jalrenor.presenter.BaseActivity;
import com.jalrenor.presenter.NavigationController;
import com.jalrenor.presenter.PresenterController;
import com.jalrenor.theme.Theme;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {
    static {
        // Runs in a static initializer, so the native library is loaded before any instance of
        // this activity exists.
        System.loadLibrary("djvureader");
    }

    @Override
    public PresenterController createRootController() {
        AppContext.getContext().setTheme(R.style.AppTheme);
        Map<String, String> puritems = new HashMap<>();
        puritems.put("proversion", "com.jalrenor.djvureader.proversion");
        PurchaseManager.init(puritems);
        AdManager.getInstance().init("ADMOB_APP_ID",
                "ADMOB_AD_UNIT_ID_1",
                "ADMOB_AD_UNIT_ID_2");


        int primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
        int darkPrimaryColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);

        // Theme colours are set before DocumentsController is created, so screens that read
        // Theme.getInstance() find the app colours in place.
        Theme.getInstance().init(primaryColor, darkPrimaryColor);

        DocumentsController root = new DocumentsController();
        return new NavigationController(root);
    }
}
