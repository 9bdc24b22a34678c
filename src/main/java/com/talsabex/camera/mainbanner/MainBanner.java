/*
 * Builds one ViewFlipper of text pages inside a container and runs it from the owner's lifecycle.
 * initBanner must come first, since start, stop and doOnDestroy all use the flipper it creates.
 */
package com.talsabex.camera.mainbanner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mini.ygy.photo.four.R;

/**
 * The home page's banner: its pages (the app's features, from the home_banner texts) turn every
 * few seconds while the page is started.
 */
public class MainBanner {
    private static final int PAGE_MILLIS = 4000;
    private final Activity activity;
    private ViewFlipper flipper;

    public MainBanner(Activity activity) {
        this.activity = activity;
    }

    /**
     * The container must be a ViewGroup; the flipper fills it.
     */
    public void initBanner(View container) {
        flipper = new ViewFlipper(activity);
        flipper.setFlipInterval(PAGE_MILLIS);
        // One page per string of the home_banner array, in array order.
        for (String text : activity.getResources().getStringArray(R.array.home_banner)) {
            TextView page = new TextView(activity);
            page.setText(text);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(18);
            page.setTextColor(0xFFFFFFFF);
            page.setBackgroundColor(activity.getResources().getColor(R.color.home_tile));
            flipper.addView(page);
        }
        ((ViewGroup) container).addView(flipper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void startBanner() {
        flipper.startFlipping();
    }

    public void stopBanner() {
        flipper.stopFlipping();
    }

    public void doOnDestroy() {
        flipper.stopFlipping();
        // The flipper itself stays in the container, empty.
        flipper.removeAllViews();
    }
}
