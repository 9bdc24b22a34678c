/*
 * Stand-in for the Google mobile ads SDK (com.google.android.gms.ads): an ad service that cannot
 * be had here. It never fills an ad.
 */
package com.google.android.gms.ads.formats;

/**
 * Empty here; the SDK class carries the ad's headline, icon and call to action.
 */
public class NativeAppInstallAd {
}
