/*
 * Combines a stored preference with the in-memory lock state of PrivateBoxLock.
 */
package com.talsabex.camera.gallery.view;

import com.talsabex.camera.utils.PrefUtils;

/**
 * The app lock: when it is on, the password screens themselves ask for the password again while
 * the private box is locked. It is set on the app lock settings screen.
 */
public class PasswordLockChecker {
    private static final String KEY_ENABLED = "pref_app_lock";

    public static boolean isLocked() {
        // True only while the preference is on (default off) and the box is locked.
        return isAppLockEnabled() && PrivateBoxLock.locked;
    }

    public static boolean isAppLockEnabled() {
        return PrefUtils.prefs().getBoolean(KEY_ENABLED, false);
    }

    public static void setAppLockEnabled(boolean enabled) {
        PrefUtils.prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
