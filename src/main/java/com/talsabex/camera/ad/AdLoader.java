/*
 * A single shared instance forwards every call to AdManager for the gallery exit placement, so
 * nothing loads while the ad switch is off.
 */
package com.talsabex.camera.ad;

import com.jiubang.commerce.ad.manager.AdSdkManager;

/** Loads the gallery's exit ad. */
public class AdLoader {
    private static final AdLoader INSTANCE = new AdLoader();

    public static AdLoader getInstance() {
        return INSTANCE;
    }

    public void loadAd(AdSdkManager.ILoadAdvertDataListener listener, AdRequestParams params) {
        AdManager.getInstance().load(AdPlacement.GALLERY_EXIT, listener);
    }
}
