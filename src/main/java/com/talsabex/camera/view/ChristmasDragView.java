/*
 * This is only an ImageView with the two standard constructors; the second is the one used when
 * inflating from layout XML. The class adds no dragging code of its own.
 */
package com.talsabex.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A picture the person can drag over the camera page (a seasonal decoration). */
public class ChristmasDragView extends ImageView {

    public ChristmasDragView(Context context) {
        super(context);
    }

    public ChristmasDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
