/*
 * Combines stored purchase flags from CameraSettings and one config switch into yes/no feature
 * answers.
 */
package com.talsabex.camera.utils;

import com.talsabex.camera.camera.CameraSettings;
import com.talsabex.camera.config.ConfigManager;

/**
 * Features that depend on what was bought or on the config.
 */
public class FeatureFlags {

    /** Paid users see no ads. */
    public static boolean isAdFree() {
        return CameraSettings.isAdFree() || CameraSettings.isVip();
    }

    public static boolean isPremium() {
        // An ad-free purchase alone does not count here; only the VIP flag does.
        return CameraSettings.isVip();
    }

    /** The home page's VIP entry ("feature_vip_entry" in the config). */
    public static boolean isFeatureEnabled() {
        return ConfigManager.getBoolean("feature_vip_entry");
    }
}
