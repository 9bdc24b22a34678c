/*
 * A popup that shows one sticker of a pack as a large square gif, with an optional ad view below
 * it. showMainPagePopGif loads the gif through GifCache and shows the popup. Tapping the popup, or
 * outside it, closes it.
 */
package com.talsabex.camera.filterstore.sticker;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jb.gosms.gif.GifImageView;
import com.talsabex.camera.filterstore.cache.GifCache;
import com.talsabex.camera.image.ImageUtils;

/** One animated sticker of a pack shown large over the screen, with an ad under it when one came. */
public class MainPagePopGifPopup extends PopupWindow {
    private final GifImageView gifView;
    private final String gif;

    public MainPagePopGifPopup(Activity activity, String[] gifs, int position, View adView) {
        super(activity);
        gif = gifs[position];
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xffffffff);
        // A square two thirds of the screen width, so 720 across for a width of 1080.
        int side = ImageUtils.screenWidth * 2 / 3;
        gifView = new GifImageView(activity);
        content.addView(gifView, new LinearLayout.LayoutParams(side, side));
        if (adView != null) {
            // A view can have only one parent, so the ad is detached from wherever it was shown
            // before it is added here.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            content.addView(adView);
        }
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, together with outside touches and focus, lets a touch outside
        // or the back key dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** Whether the pack is installed, and its folder. */
    public void setLocal(boolean local, String path) {
    }

    public void showMainPagePopGif(View parent, int gravity, int x, int y) {
        // The tag names the gif this view should show before GifCache is asked to display it.
        gifView.setTag(gif);
        GifCache.getInstance().displayGif(gif, gifView);
        showAtLocation(parent, gravity, x, y);
    }
}
