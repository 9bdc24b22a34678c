/*
 * A single shared instance routes each load request to the ad SDK under a fixed placement name,
 * with the application object as context.
 */
package com.talsabex.camera.ad;

import android.app.Activity;

import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.talsabex.camera.CameraApp;

/**
 * Loads the ads of the app's placements from the ad service, while the ad switch is on.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    void load(String placement, AdSdkManager.ILoadAdvertDataListener listener) {
        // The switch is checked on every call, so a change takes effect at the next load. While it
        // is off, the SDK is not called and the listener is never called back.
        if (AdSwitch.isEnabled()) {
            AdSdkManager.getInstance().loadAd(CameraApp.getApplication(), placement, listener);
        }
    }

    public void loadFilterStoreAd(AdLoadRequest request) {
        load(AdPlacement.FILTER_STORE, request.getListener());
    }

    public void loadFilterVideoAd(AdLoadRequest request) {
        load(AdPlacement.VIDEO_TAB, request.getListener());
    }

    public void loadStickerDetailAd(AdLoadRequest request) {
        load(AdPlacement.STICKER_DETAIL, request.getListener());
    }

    /** The screens show their ads themselves; the manager keeps no per-screen state. */
    public void setVisible(Activity activity, boolean visible) {
    }

    public void unregister(Activity activity) {
    }
}
