/*
 * Keeps a reference to one native content ad for its screen. The ad is fixed at construction and
 * returned as given.
 */
package com.talsabex.camera.ad.nativead;

import com.google.android.gms.ads.formats.NativeContentAd;

/** Holds one Google native content ad. */
public class NativeContentHolder {
    private final NativeContentAd ad;

    public NativeContentHolder(NativeContentAd ad) {
        this.ad = ad;
    }

    public NativeContentAd getAd() {
        return ad;
    }

    /** The screen is done with the ad; the stand-in ad holds nothing to free. */
    public void destroy() {
    }
}
