/*
 * A single shared instance reads duplicate_switch from ConfigManager on every call, so a changed
 * config shows at the next check.
 */
package com.talsabex.camera.background;

import com.talsabex.camera.config.ConfigManager;

/**
 * Feature switches that the background configuration sets ("duplicate_switch" for the
 * duplicate-photo cleaner button). They stay off until the config turns them on.
 */
public class BackgroundConfig {
    private static final BackgroundConfig INSTANCE = new BackgroundConfig();

    public static BackgroundConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDuplicateEnabled() {
        return ConfigManager.getBoolean("duplicate_switch");
    }
}
