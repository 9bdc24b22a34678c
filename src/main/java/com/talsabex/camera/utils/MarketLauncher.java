/*
 * Both methods hand the URL straight to AppUtils.openUrl, and openMarket adds nothing to openUrl.
 */
package com.talsabex.camera.utils;

import android.content.Context;

/** Opens an app's store page (a market: or web URL). */
public class MarketLauncher {

    public static void openUrl(Context context, String url) {
        AppUtils.openUrl(context, url);
    }

    public static void openMarket(Context context, String url) {
        openUrl(context, url);
    }
}
