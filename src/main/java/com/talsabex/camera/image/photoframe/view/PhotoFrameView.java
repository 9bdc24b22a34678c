/*
 * Keeps the picture as a Drawable and, on request, draws the picked frame over a copy of it,
 * stretched to the picture's full size.
 */
package com.talsabex.camera.image.photoframe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the picture with the chosen frame as its background; getDestBitmap draws the frame
 * over the whole picture.
 */
public class PhotoFrameView extends View {
    private Drawable src;

    public PhotoFrameView(Context context) {
        super(context);
    }

    public PhotoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSrcImage(Drawable drawable) {
        src = drawable;
    }

    public void reset() {
        src = null;
    }

    /** A copy of the picture with the frame drawn over it at the picture's size. */
    public Bitmap getDestBitmap(Drawable frame) {
        // Only a BitmapDrawable that holds a bitmap can be copied, so any other picture, or none,
        // gives null.
        if (!(src instanceof BitmapDrawable) || ((BitmapDrawable) src).getBitmap() == null) {
            return null;
        }
        Bitmap out = ((BitmapDrawable) src).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        if (frame != null) {
            // A new drawable made from the constant state is resized instead of the frame itself,
            // so the frame shown on screen keeps its bounds. Without a constant state, the frame
            // itself is resized.
            Drawable copy = frame.getConstantState() != null ? frame.getConstantState().newDrawable(getResources()) : frame;
            copy.setBounds(0, 0, out.getWidth(), out.getHeight());
            copy.draw(new Canvas(out));
        }
        return out;
    }
}
