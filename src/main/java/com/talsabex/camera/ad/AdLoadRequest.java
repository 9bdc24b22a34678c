/*
 * Wraps a listener for the ad SDK. AdManager's load methods unwrap it and pass only the listener
 * on.
 */
package com.talsabex.camera.ad;

import com.jiubang.commerce.ad.manager.AdSdkManager;

/** A request for the ads of one placement, answered through the listener. */
public class AdLoadRequest {
    private final AdSdkManager.ILoadAdvertDataListener listener;

    public AdLoadRequest(AdSdkManager.ILoadAdvertDataListener listener) {
        this.listener = listener;
    }

    public AdSdkManager.ILoadAdvertDataListener getListener() {
        return listener;
    }
}
