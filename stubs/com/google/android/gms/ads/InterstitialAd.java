/*
 * Stand-in for the Google mobile ads SDK (com.google.android.gms.ads): an ad service that cannot
 * be had here. It never fills an ad.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
    private String adUnitId;

    public String getAdUnitId() { return adUnitId; }

    /**
     * Always false here; the SDK's turns true once an ad has loaded.
     */
    public boolean isLoaded() { return false; }

    public void show() {
    }
}
