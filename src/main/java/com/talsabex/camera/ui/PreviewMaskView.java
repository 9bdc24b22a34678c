/*
 * A plain view whose only behaviour is resizing itself: each setter rewrites one dimension of its
 * current layout params and reapplies them, which schedules a new layout pass.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One of the four masks around the preview that crop it to the chosen ratio; the camera page
 * animates their "layoutWidth" / "layoutHeight".
 */
public class PreviewMaskView extends View {

    public PreviewMaskView(Context context) {
        super(context);
    }

    public PreviewMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The name lets an animator find this as the "layoutWidth" property. It needs existing layout
     * params, so the view must already sit in a parent.
     */
    public void setLayoutWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setLayoutParams(params);
    }

    /**
     * The height counterpart, with the same precondition.
     */
    public void setLayoutHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }
}
