/*
 * Not a dialog itself: show and showFrom both start SVipActivity for a result from the given
 * activity, and the result methods only recognise its request code. release and destroy have empty
 * bodies.
 */
package com.talsabex.camera.vip.subscription;

import android.app.Activity;
import android.content.Intent;

/**
 * Offers the VIP subscription from another screen: opens the offer (SVipActivity) for a result
 * and takes that result back.
 */
public class SubscriptionDialog {
    private final Activity activity;

    public SubscriptionDialog(Activity activity) {
        this.activity = activity;
    }

    /** @param entrance where the offer was opened from */
    public void show(int entrance) {
        SVipActivity.startSVipActivity(activity, entrance, false);
    }

    public void showFrom(int entrance) {
        show(entrance);
    }

    /** @return true if the result was the offer's */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is compared; resultCode and data are not read.
        return requestCode == SVipActivity.REQUEST_SVIP;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return handleActivityResult(requestCode, resultCode, data);
    }

    public void release() {
    }

    public void destroy() {
        release();
    }
}
