/*
 * Text button used as a tab in a tool strip; setThemeImageRes puts the icon above the label as a
 * top compound drawable, at its intrinsic size.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab of a tool strip: its label with its icon above.
 */
public class CustomTabButton extends TextView {
    public CustomTabButton(Context context) {
        super(context);
    }

    public CustomTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextColor(int color, int pressedColor) {
        setTextColor(color);
    }

    /** The icon (selectedResId, when not -1, is not shown differently here). */
    public void setThemeImageRes(int resId, int selectedResId) {
        // A resId of 0 shows no icon, because 0 means no drawable in this call.
        setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }
}
