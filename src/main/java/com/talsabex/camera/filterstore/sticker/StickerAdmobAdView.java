/*
 * A full-width frame for a Google native ad. load only sets its height and adds no content.
 */
package com.talsabex.camera.filterstore.sticker;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The sticker screen's view of a Google native ad (made by AdViewFactory).
 */
public class StickerAdmobAdView extends FrameLayout {
    public StickerAdmobAdView(Activity activity) {
        super(activity);
    }

    /** Lays the ad out at the given height. */
    public void load(int height) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
