/*
 * Reads the ad_switch flag from ConfigManager on every call. All three checks read that one key,
 * so they always agree.
 */
package com.talsabex.camera.ad;

import com.talsabex.camera.config.ConfigManager;

/**
 * The remote switch for ads and promotions ("ad_switch" in the config). No config server answers
 * here, so it stays off until the config turns it on.
 */
public class AdSwitch {

    public static boolean isEnabled() {
        return ConfigManager.getBoolean("ad_switch");
    }

    public static boolean isAdEnabled() {
        return isEnabled();
    }

    public static boolean isDownloadAdEnabled() {
        return isEnabled();
    }
}
