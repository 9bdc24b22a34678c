/*
 * Stores in the app's shared preferences whether the tilt-shift tip should still show. A value
 * never written reads as true, so the tip shows until setTipEnabled(false) is called.
 */
package com.talsabex.camera.camera;

import com.talsabex.camera.utils.PrefUtils;

/** The tilt-shift tip: shown the first time tilt-shift is turned on, until the person touches it. */
public class TiltShiftHelper {
    private static final String PREF_TIP = "pref_tilt_shift_tip";

    public static boolean isTipEnabled() {
        return PrefUtils.prefs().getBoolean(PREF_TIP, true);
    }

    public static void setTipEnabled(boolean enabled) {
        PrefUtils.prefs().edit().putBoolean(PREF_TIP, enabled).apply();
    }
}
