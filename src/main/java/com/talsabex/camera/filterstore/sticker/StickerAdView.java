/*
 * Holds a Facebook native ad in a full-width frame of a given height.
 */
package com.talsabex.camera.filterstore.sticker;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;

/**
 * The sticker screen's view of a Facebook native ad.
 */
public class StickerAdView extends FrameLayout {
    public StickerAdView(Activity activity) {
        super(activity);
    }

    /** Takes the ad and lays it out at the given height; its container handles the clicks. */
    public void load(NativeAd ad, int height) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Registers this frame with the ad, which then handles taps on it.
        ad.registerViewForInteraction(this);
    }
}
