/*
 * Wraps one InappPurchaser per screen, set at construction to sell the single store-item product
 * with no extra data. pay starts a purchase. On a successful result the unlock is persisted
 * through ExtraUtils and flagged on the module, and then every registered listener is told the
 * outcome. The screen must forward its activity results through onActivityResult and call destroy
 * when it is done.
 */
package com.talsabex.camera.extra.util;

import android.app.Activity;
import android.content.Intent;

import com.talsabex.camera.extra.bean.PayableItem;
import com.talsabex.camera.extra.module.ExtraModule;
import com.talsabex.camera.vip.InappPurchaser;
import com.talsabex.camera.vip.PurchaseParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Buys a sticker pack or theme through billing (the purchase screen answers on request 1009,
 * which the screen hands to {@link #onActivityResult}). A bought item is recorded as unlocked
 * (ExtraUtils) and the result told to the listeners.
 */
public class ActivityResultHelper {
    /** The billing item that one store item is sold as. */
    private static final int BUY_STORE_ITEM = 0;
    /**
     * Shared by all helpers and screens. Copy-on-write lets a listener remove itself while a
     * result is being delivered without disturbing the loop. Listeners stay registered until they
     * are removed.
     */
    private static final List<ExtraPayListener> LISTENERS = new CopyOnWriteArrayList<ExtraPayListener>();

    private final InappPurchaser purchaser;

    public ActivityResultHelper(Activity activity) {
        purchaser = new InappPurchaser(activity);
        purchaser.setParams(PurchaseParams.create(BUY_STORE_ITEM, false, ""));
    }

    public interface ExtraPayListener {
        default void onPayResult(boolean isSuccess, ExtraModule module) {
        }

        default void onUnlockResult(boolean result, PayableItem item) {
        }
    }

    public static void addPayListener(ExtraPayListener listener) {
        LISTENERS.add(listener);
    }

    public static void removePayListener(ExtraPayListener listener) {
        LISTENERS.remove(listener);
    }

    public static void addListener(ExtraPayListener listener) {
        addPayListener(listener);
    }

    public static void removeListener(ExtraPayListener listener) {
        removePayListener(listener);
    }

    public void pay(final ExtraModule module) {
        purchaser.purchase(new InappPurchaser.PurchaseCallback() {
            @Override
            public void onResult(boolean success) {
                // The unlock is stored before any listener runs, so a listener that asks
                // ExtraUtils already sees the item as paid.
                if (success) {
                    ExtraUtils.getInstance().markUnlocked(module.getPackageName());
                    module.setUnlocked(true);
                }
                // Each listener gets both callbacks with the same outcome and module, the pay
                // callback first and the unlock callback second. Failures are reported as well.
                for (ExtraPayListener listener : LISTENERS) {
                    listener.onPayResult(success, module);
                    listener.onUnlockResult(success, module);
                }
            }
        });
    }

    public void unlock(ExtraModule module) {
        pay(module);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        purchaser.handleActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        purchaser.dispose();
    }

    public void release() {
        destroy();
    }
}
