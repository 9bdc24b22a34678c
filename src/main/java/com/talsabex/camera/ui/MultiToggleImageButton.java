/*
 * Holds an array of drawable ids and shows the one at the current state index.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** A button with several states, each shown by its own image (flash modes, timer, ...). */
public class MultiToggleImageButton extends ImageButton {
    private int[] imageIds = new int[0];
    private int state;

    public MultiToggleImageButton(Context context) {
        super(context);
    }

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void overrideImageIds(int[] drawableIds) {
        // Copied so the caller cannot change the images later; reapplying the state shows a state
        // that was set before the ids arrived.
        imageIds = drawableIds.clone();
        setState(state);
    }

    public void setState(int state) {
        // Stored even when out of range; the image then stays as it was.
        this.state = state;
        if (state >= 0 && state < imageIds.length) {
            setImageResource(imageIds[state]);
        }
    }
}
