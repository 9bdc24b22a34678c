/*
 * Stand-in for the Facebook Audience Network ads SDK (com.facebook.ads): an ad service that
 * cannot be had here. It never fills an ad: no ad is ever loaded.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Where a native ad's picture is shown; an empty frame. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) { super(context); }

    public MediaView(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Ignores the ad here; the SDK's MediaView shows the ad's media.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
