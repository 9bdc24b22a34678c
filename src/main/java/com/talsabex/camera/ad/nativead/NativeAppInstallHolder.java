/*
 * Keeps a reference to one native app-install ad for the screen that shows it. The ad is fixed at
 * construction, and getAd returns it as given.
 */
package com.talsabex.camera.ad.nativead;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

/** Holds one Google native app-install ad. */
public class NativeAppInstallHolder {
    private final NativeAppInstallAd ad;

    public NativeAppInstallHolder(NativeAppInstallAd ad) {
        this.ad = ad;
    }

    public NativeAppInstallAd getAd() {
        return ad;
    }

    /** The screen is done with the ad; the stand-in ad holds nothing to free. */
    public void destroy() {
    }
}
