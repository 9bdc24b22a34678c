/*
 * Keeps one native ad until release or destroy, which do the same thing: both drop the reference.
 * After either, getNativeAd returns null and showIfLoaded returns false.
 */
package com.talsabex.camera.ad.wrapper;

import com.facebook.ads.NativeAd;

/** Holds one Facebook native ad. */
public class NativeAdWrapper {
    private NativeAd nativeAd;

    public NativeAdWrapper(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /** A native ad is laid out by its screen; it can be shown once loaded. */
    public boolean showIfLoaded() {
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    public void release() {
        nativeAd = null;
    }

    public void destroy() {
        release();
    }
}
