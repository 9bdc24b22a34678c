/*
 * Each check reads its flag from ConfigManager on every call, and this class keeps nothing itself.
 */
package com.talsabex.camera.utils;

import com.talsabex.camera.config.ConfigManager;

/**
 * Promotions announced by the config: a sale of the VIP offer, and the camera's sale banner.
 */
public class PromoUtils {

    public static boolean isSaleActive() {
        return ConfigManager.getBoolean("promo_sale");
    }

    public static boolean isPromoEnabled() {
        return ConfigManager.getBoolean("promo_banner");
    }
}
