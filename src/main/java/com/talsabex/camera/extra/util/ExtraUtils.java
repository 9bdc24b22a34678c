/*
 * Tells whether a store item is installed by finding its pack in the local filter or pip store and
 * requiring the downloaded status. Tells whether an item is unlocked from a private
 * "store_unlocked" preferences file keyed by package name.
 */
package com.talsabex.camera.extra.util;

import android.content.SharedPreferences;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.filterstore.bean.FilterConstants;
import com.talsabex.camera.filterstore.db.LocalFilterStore;
import com.talsabex.camera.filterstore.db.PipFilterStore;

/** What the person has of the store's items: installed packs and the items unlocked by paying. */
public class ExtraUtils {
    private static final ExtraUtils INSTANCE = new ExtraUtils();

    public static ExtraUtils getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences("store_unlocked", 0);
    }

    public boolean isFilterInstalled(String packageName) {
        return isInstalled(LocalFilterStore.getInstance().findByPackage(packageName));
    }

    public boolean isPipInstalled(String packageName) {
        return isInstalled(PipFilterStore.getInstance().findByPackage(packageName));
    }

    /**
     * A pack that is known but not yet downloaded counts as not installed.
     */
    private static boolean isInstalled(FilterConstants pack) {
        return pack != null && pack.getStatus() == FilterConstants.STATUS_DOWNLOADED;
    }

    /** Records that the item was paid for. */
    public void markUnlocked(String packageName) {
        // Nothing here clears an unlock, so once written the package stays unlocked for both the
        // apply and the download checks.
        prefs().edit().putBoolean(packageName, true).apply();
    }

    public boolean isUnlockedForApply(String packageName) {
        return prefs().getBoolean(packageName, false);
    }

    public boolean isUnlockedForDownload(String packageName) {
        return isUnlockedForApply(packageName);
    }
}
