/*
 * Each report becomes an EventTracker event whose name joins a fixed prefix and the entrance. For
 * example, onStoreShown with the entrance home tracks push_store_home.
 */
package com.talsabex.camera.wecloudpush;

import android.content.Context;

import com.talsabex.camera.background.pro.EventTracker;

/**
 * Reports to the push service which screens the user opened, so that pushes can be aimed. No
 * push service is reachable here; the reports go to the statistics.
 */
public class PushHelper {

    public static void reportEnter(Context context, String entrance) {
        EventTracker.trackEvent("push_enter_" + entrance);
    }

    public static void onStoreShown(Context context, String entrance) {
        EventTracker.trackEvent("push_store_" + entrance);
    }
}
