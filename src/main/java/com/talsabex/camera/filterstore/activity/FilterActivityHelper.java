/*
 * Runs one billing purchase per paid filter and spreads its outcome to every registered listener.
 * The constructor builds an InappPurchaser for the activity, set up for the filter item. pay hands
 * the purchaser a callback that, on success, marks the filter's package unlocked, then tells the
 * FilterPayListeners and then the PayListeners. The screen forwards its activity results so the
 * purchaser can finish the flow, and calls destroy when done. The listener lists are static, so
 * listeners added by any screen hear every helper's purchases until they are removed.
 */
package com.talsabex.camera.filterstore.activity;

import android.app.Activity;
import android.content.Intent;

import com.talsabex.camera.extra.util.ExtraUtils;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.vip.InappPurchaser;
import com.talsabex.camera.vip.PurchaseParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Buys a paid filter or pip frame through billing: the store sells the filters as one item
 * (which unlocks them all, CameraSettings.isFiltersPurchased). The purchase screen answers on
 * request 1009, which the screen hands on; the result is told to both kinds of listeners.
 */
public class FilterActivityHelper {
    /** VipMainActivity.TYPE_BUY_FILTER_FLAG: the filters. */
    private static final int BUY_FILTERS = 5;
    /**
     * Copy-on-write so a listener can remove itself while being told; each loop runs over a
     * snapshot of the list.
     */
    private static final List<FilterPayListener> FILTER_LISTENERS = new CopyOnWriteArrayList<FilterPayListener>();
    private static final List<PayListener> LISTENERS = new CopyOnWriteArrayList<PayListener>();

    /**
     * Owned by this helper; destroy disposes it, and the helper is not used after that.
     */
    private final InappPurchaser purchaser;

    public FilterActivityHelper(Activity activity) {
        purchaser = new InappPurchaser(activity);
        // Every helper sells the same item whichever filter is later passed; the filter only
        // travels into the callback.
        purchaser.setParams(PurchaseParams.create(BUY_FILTERS, false, ""));
    }

    public interface FilterPayListener {
        void onFilterPayResult(boolean isSuccess, FilterInfo filter);
    }

    public interface PayListener {
        void onPayResult(boolean isSuccess, FilterInfo filter);
    }

    public static void addPayListener(FilterPayListener listener) {
        FILTER_LISTENERS.add(listener);
    }

    public static void removePayListener(FilterPayListener listener) {
        FILTER_LISTENERS.remove(listener);
    }

    public static void addPayListener(PayListener listener) {
        LISTENERS.add(listener);
    }

    public static void removePayListener(PayListener listener) {
        LISTENERS.remove(listener);
    }

    public void pay(final FilterInfo filter) {
        purchaser.purchase(new InappPurchaser.PurchaseCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // The unlock is recorded before either list is told, and only on success; a
                    // failed purchase still reaches both lists, with false.
                    ExtraUtils.getInstance().markUnlocked(filter.getPackageName());
                }
                for (FilterPayListener listener : FILTER_LISTENERS) {
                    listener.onFilterPayResult(success, filter);
                }
                for (PayListener listener : LISTENERS) {
                    listener.onPayResult(success, filter);
                }
            }
        });
    }

    /**
     * Same as pay.
     */
    public void purchase(FilterInfo filter) {
        pay(filter);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        purchaser.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same as onActivityResult; either one reaches the purchaser.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        purchaser.dispose();
    }
}
