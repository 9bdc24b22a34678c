/*
 * Wraps a possibly null interstitial and shows it on request only when it has loaded, returning
 * whether it was shown. A null or unloaded ad gives false.
 */
package com.talsabex.camera.ad.wrapper;

import com.google.android.gms.ads.InterstitialAd;

/** Holds one Google interstitial ad. */
public class AdmobInterstitialWrapper {
    private final InterstitialAd ad;

    public AdmobInterstitialWrapper(InterstitialAd ad) {
        this.ad = ad;
    }

    public InterstitialAd getAdmobAd() {
        return ad;
    }

    public boolean showIfLoaded() {
        if (ad == null || !ad.isLoaded()) {
            return false;
        }
        ad.show();
        return true;
    }
}
