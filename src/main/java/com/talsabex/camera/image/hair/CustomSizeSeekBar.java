/*
 * A SeekBar fixed to the range 0-100. Color_view turns each value into a brush width of 5 + value
 * × 0.6 × density view pixels.
 */
package com.talsabex.camera.image.hair;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The brush size slider (0-100) of the hair and lip tools.
 */
public class CustomSizeSeekBar extends SeekBar {
    public CustomSizeSeekBar(Context context) {
        this(context, null);
    }

    public CustomSizeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }
}
