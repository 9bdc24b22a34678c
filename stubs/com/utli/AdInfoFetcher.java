/*
 * Stand-in for the ad reporting library (com.utli): an ad service that cannot be had here. Since
 * no ad is ever filled, there is nothing to report.
 */
package com.utli;

import com.facebook.ads.Ad;

public class AdInfoFetcher {
    public static void reportLoaded(Ad ad) {
    }

    public static void reportClick(Ad ad) {
    }
}
