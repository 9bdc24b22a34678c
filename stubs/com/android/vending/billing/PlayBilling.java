// Stand-in for Google Play's billing service, which can't be had here. It answers unpaid: setup
// works and the app's products are listed with prices, but a purchase is declined and nothing is
// owned. Only a test's own call to answerPaidForTest(true) makes the purchase screen take payment;
// the items bought then are owned by that account.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayBilling {
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_ACCOUNT = "account";
    /** In a purchase result: true when the item was paid for. */
    public static final String EXTRA_PURCHASED = "purchased";

    private static final String PREFS = "play_billing_stand_in";
    private static final String KEY_PAID = "answer_paid";

    /** The products the app offers on the store, with their prices. */
    private static final Map<String, String> CATALOGUE = new LinkedHashMap<String, String>();

    static {
        CATALOGUE.put("com.talsabex.camera.combo.normal", "$4.99");
        CATALOGUE.put("com.talsabex.camera.combo.sale", "$2.99");
        CATALOGUE.put("com.talsabex.camera.combo.ads", "$1.99");
        CATALOGUE.put("com.talsabex.camera.combo.filter", "$1.99");
        CATALOGUE.put("android.test.purchased", "$0.99");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, 0);
    }

    /** For tests only: whether the purchase screen takes payment. */
    public static void answerPaidForTest(Context context, boolean paid) {
        prefs(context).edit().putBoolean(KEY_PAID, paid).commit();
    }

    static boolean answersPaid(Context context) {
        return prefs(context).getBoolean(KEY_PAID, false);
    }

    /** @return the price of a product, or null for one the store does not sell */
    public static String priceOf(String sku) {
        return CATALOGUE.get(sku);
    }

    /** The store's purchase screen for one product and account, to start for a result. */
    public static Intent purchaseIntent(Context context, String sku, String account) {
        return new Intent(context, PlayPurchaseActivity.class).putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_ACCOUNT, account);
    }

    /** The products an account owns. */
    public static ArrayList<String> ownedSkus(Context context, String account) {
        ArrayList<String> owned = new ArrayList<String>();
        for (String sku : CATALOGUE.keySet()) {
            if (prefs(context).getBoolean(account + "/" + sku, false)) {
                owned.add(sku);
            }
        }
        return owned;
    }

    static void recordPurchase(Context context, String account, String sku) {
        prefs(context).edit().putBoolean(account + "/" + sku, true).commit();
    }
}
