/*
 * Shows its interstitial only when it has loaded, and returns the SDK's show result. release drops
 * the reference; after that, showIfLoaded always returns false and the getter returns null.
 */
package com.talsabex.camera.ad.wrapper;

import com.facebook.ads.InterstitialAd;

/** Holds one Facebook interstitial ad. */
public class InterstitialAdWrapper {
    private InterstitialAd ad;

    public InterstitialAdWrapper(InterstitialAd ad) {
        this.ad = ad;
    }

    public InterstitialAd getInterstitialAd() {
        return ad;
    }

    public boolean showIfLoaded() {
        return ad != null && ad.isAdLoaded() && ad.show();
    }

    public void release() {
        ad = null;
    }
}
