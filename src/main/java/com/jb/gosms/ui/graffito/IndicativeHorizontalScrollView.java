/*
 * Adds nothing to HorizontalScrollView; both constructors pass straight to the base class, so it
 * behaves exactly as one.
 */
package com.jb.gosms.ui.graffito;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontally scrolling strip of tool tabs.
 */
public class IndicativeHorizontalScrollView extends HorizontalScrollView {
    public IndicativeHorizontalScrollView(Context context) {
        super(context);
    }

    public IndicativeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
