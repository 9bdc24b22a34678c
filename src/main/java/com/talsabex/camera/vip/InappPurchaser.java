/*
 * Wraps PlayBilling for one activity. querySkuDetails prices the ids set by setSkus. purchase
 * starts the purchase screen for the item chosen by the current PurchaseParams, and
 * handleActivityResult closes that purchase. Successful purchases, and owned items found by
 * queryPurchases, pass through markOwned, which sets the matching CameraSettings flag. Every
 * callback goes through post(), which drops it once dispose has run. Call setParams before
 * purchase or queryPurchases, because both read the account from it.
 */
package com.talsabex.camera.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.PlayBilling;
import com.talsabex.camera.camera.CameraSettings;

import java.util.ArrayList;

/**
 * The app's side of Google Play billing: lists prices, buys an item through the store's purchase
 * screen (request code 1009, whose result the screen hands to handleActivityResult) and looks up
 * what an account owns. Whatever the store says is owned is written to CameraSettings; callbacks
 * come later on the main thread.
 */
public class InappPurchaser {
    public static final int REQUEST_PURCHASE = 1009;
    private static final String SKU_VIP = "com.talsabex.camera.combo.normal";
    private static final String SKU_VIP_SALE = "com.talsabex.camera.combo.sale";
    private static final String SKU_ADS = "com.talsabex.camera.combo.ads";
    private static final String SKU_FILTER = "com.talsabex.camera.combo.filter";
    private static final String SKU_TEST = "android.test.purchased";

    private final Activity activity;
    /**
     * The handler is tied to the main looper, so callbacks land on the UI thread whichever thread
     * made the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<String> skus = new ArrayList<String>();
    /**
     * Until setParams is called, buyType is -1 and the account is empty.
     */
    private PurchaseParams params = PurchaseParams.create(-1, false, "");
    private PurchaseCallback purchaseCallback;
    /**
     * Set by dispose, and checked when a posted callback runs rather than when it is queued.
     */
    private boolean disposed;

    public InappPurchaser(Activity activity) {
        this.activity = activity;
    }

    public void startSetup(final InitCallback callback) {
        post(() -> callback.onInitFinished(true));
    }

    public void setSkus(ArrayList<String> skus) {
        this.skus = skus;
    }

    public void setParams(PurchaseParams params) {
        this.params = params;
    }

    /**
     * Ids for which PlayBilling returns a null price are left out, so the list may be shorter than
     * the ids or even empty. The callback is posted either way.
     */
    public void querySkuDetails(final SkuListCallback callback) {
        final ArrayList<SkuDetail> details = new ArrayList<SkuDetail>();
        for (String sku : skus) {
            String price = PlayBilling.priceOf(sku);
            if (price != null) {
                details.add(new SkuDetail(sku, price));
            }
        }
        post(() -> callback.onSkuDetails(details));
    }

    /** Opens the store's purchase screen for the item of the params. */
    public void purchase(PurchaseCallback callback) {
        // Only one purchase can be pending, because a second call replaces the callback of the
        // first.
        purchaseCallback = callback;
        activity.startActivityForResult(PlayBilling.purchaseIntent(activity, skuFor(params), params.account),
                REQUEST_PURCHASE);
    }

    /** @return true if the result was the purchase screen's */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE) {
            return false;
        }
        // The callback is taken and cleared first, so a repeated result for the same request
        // reaches no callback.
        final PurchaseCallback callback = purchaseCallback;
        purchaseCallback = null;
        // A purchase counts only with RESULT_OK, a data intent and its purchased flag set, so a
        // cancelled screen gives false.
        boolean purchased = resultCode == Activity.RESULT_OK && data != null
                && data.getBooleanExtra(PlayBilling.EXTRA_PURCHASED, false);
        if (purchased) {
            markOwned(data.getStringExtra(PlayBilling.EXTRA_SKU));
        }
        if (callback != null) {
            post(() -> callback.onResult(purchased));
        }
        return true;
    }

    /**
     * Looks up what the params' account owns and answers true if it owns any of the app's items.
     *
     * @param inapp true for a restore of one-time items, false for subscriptions; the store's
     *              items here are the same for both
     */
    public void queryPurchases(boolean inapp, final PurchaseCallback callback) {
        boolean owned = false;
        for (String sku : PlayBilling.ownedSkus(activity, params.account)) {
            // The compound |= runs markOwned for every owned id, whereas a short-circuit || would
            // stop marking after the first match.
            owned |= markOwned(sku);
        }
        final boolean result = owned;
        post(() -> callback.onResult(result));
    }

    public void dispose() {
        disposed = true;
        purchaseCallback = null;
    }

    private static String skuFor(PurchaseParams params) {
        // For example, buyType 1 with sale true picks SKU_VIP_SALE, 4 picks SKU_ADS and 5 picks
        // SKU_FILTER.
        switch (params.buyType) {
            case 1: // VipMainActivity.TYPE_BUY_VIP_FLAG
                return params.sale ? SKU_VIP_SALE : SKU_VIP;
            case 4: // TYPE_BUY_ADS_FLAG
                return SKU_ADS;
            case 5: // TYPE_BUY_FILTER_FLAG
                return SKU_FILTER;
            default:
                return SKU_TEST;
        }
    }

    /** @return true if the sku is one of the app's items */
    private static boolean markOwned(String sku) {
        // The normal VIP id and the sale VIP id both set the same VIP flag.
        if (SKU_VIP.equals(sku) || SKU_VIP_SALE.equals(sku)) {
            CameraSettings.setVip(true);
        } else if (SKU_ADS.equals(sku)) {
            CameraSettings.setAdsRemoved(true);
        } else if (SKU_FILTER.equals(sku)) {
            CameraSettings.setFilterBought(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Checking disposed inside the posted runnable also drops callbacks that were already queued
     * when dispose ran.
     */
    private void post(Runnable runnable) {
        handler.post(() -> {
            if (!disposed) {
                runnable.run();
            }
        });
    }

    public interface InitCallback {
        void onInitFinished(boolean success);
    }

    public interface PurchaseCallback {
        void onResult(boolean success);
    }

    public interface SkuListCallback {
        void onSkuDetails(ArrayList<SkuDetail> details);
    }
}
