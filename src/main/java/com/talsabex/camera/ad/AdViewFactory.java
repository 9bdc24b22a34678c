/*
 * A single shared instance builds sticker-store ad views from an activity. The overload is chosen
 * by the ad's static type, and both return a new StickerAdmobAdView on each call.
 */
package com.talsabex.camera.ad;

import android.app.Activity;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.talsabex.camera.filterstore.sticker.StickerAdmobAdView;

/** Builds the views that show Google native ads. */
public class AdViewFactory {
    private static final AdViewFactory INSTANCE = new AdViewFactory();

    public static AdViewFactory getInstance() {
        return INSTANCE;
    }

    public StickerAdmobAdView createStickerAdView(NativeContentAd ad, Activity activity) {
        return new StickerAdmobAdView(activity);
    }

    public StickerAdmobAdView createStickerAdView(NativeAppInstallAd ad, Activity activity) {
        return new StickerAdmobAdView(activity);
    }
}
