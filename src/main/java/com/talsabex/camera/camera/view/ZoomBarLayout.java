/*
 * Wraps a MySeekBar that fills the layout and passes every call straight to it.
 * updateOffsetByPercent sets the bar's progress, isTouch returns the bar's own isTouch, and the
 * seek listener is registered on the bar itself.
 */
package com.talsabex.camera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talsabex.camera.ui.MySeekBar;

/** The camera's zoom bar: a seek bar from no zoom (0) to the largest zoom (1). */
public class ZoomBarLayout extends FrameLayout {
    private final MySeekBar seekBar;

    public ZoomBarLayout(Context context) {
        this(context, null);
    }

    public ZoomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new MySeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Passes the value on without conversion, so callers give the fraction between 0 and 1
     * directly.
     */
    public void updateOffsetByPercent(float percent) {
        seekBar.setProgress(percent);
    }

    public boolean isTouch() {
        return seekBar.isTouch();
    }

    public void setOnSeekBarChangeListener(MySeekBar.OnSeekListener listener) {
        seekBar.setOnSeekListener(listener);
    }
}
