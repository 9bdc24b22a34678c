/*
 * Stand-in for the Facebook Audience Network ads SDK (com.facebook.ads): an ad service that
 * cannot be had here. It never fills an ad: no ad is ever loaded.
 */
package com.facebook.ads;

import android.view.View;

/** A native ad; never loaded, so it has no title, texts or images. */
public class NativeAd implements Ad {
    public static class Image {
        private String url;

        public String getUrl() { return url; }
    }

    public boolean isAdLoaded() { return false; }

    public String getId() { return null; }

    /**
     * These getters always return null here; the SDK's return the loaded ad's content.
     */
    public String getAdTitle() { return null; }

    public String getAdBody() { return null; }

    public String getAdCallToAction() { return null; }

    public Image getAdIcon() { return null; }

    public Image getAdCoverImage() { return null; }

    public void setAdListener(AdListener listener) { }

    public void registerViewForInteraction(View view) {
    }

    public void destroy() {
    }
}
