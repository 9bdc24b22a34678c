/*
 * Keeps the original bitmap plus a rotation and two flips, and builds each shown picture afresh
 * from the original, so repeated turns never lose quality. A picture set from outside resets that
 * state. The view's own updates also pass through setImageDrawable, and showingResult stops them
 * from replacing the original.
 */
package com.talsabex.camera.image.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Rotate and flip: shows the picture it was given turned by multiples of 90 degrees and mirrored.
 */
public class RotationImageView extends ImageView {
    private Bitmap source;
    private int degrees;
    private boolean flipH, flipV;
    private boolean showingResult;

    public RotationImageView(Context context) {
        super(context);
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (!showingResult) {
            source = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            degrees = 0;
            flipH = flipV = false;
        }
    }

    /** Turns by the given degrees (a multiple of 90; positive is clockwise). */
    public void rotate(int by) {
        // Normalised into 0-359: from 0, a turn of -90 gives (-90 + 360) % 360 = 270.
        degrees = ((degrees + by) % 360 + 360) % 360;
        show();
    }

    /** Mirrors left-right (horizontal) or top-bottom. */
    public void flip(boolean horizontal) {
        if (horizontal) {
            flipH = !flipH;
        } else {
            flipV = !flipV;
        }
        show();
    }

    public boolean isChanged() {
        return degrees != 0 || flipH || flipV;
    }

    /** Drops the rotation and flips. */
    public void restore() {
        degrees = 0;
        flipH = flipV = false;
        show();
    }

    /** The turned picture as a new bitmap, or the picture itself when nothing was changed. */
    public Bitmap getCurrentBitmap() {
        if (source == null || !isChanged()) {
            return source;
        }
        Matrix m = new Matrix();
        // The flip is applied before the turn; flipping both ways gives the same picture as a 180
        // degree turn.
        m.postScale(flipH ? -1 : 1, flipV ? -1 : 1);
        m.postRotate(degrees);
        // The new bitmap takes the size of the turned picture, so turns of 90 and 270 swap width
        // and height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    private void show() {
        if (source != null) {
            showingResult = true;
            setImageBitmap(getCurrentBitmap());
            showingResult = false;
        }
    }
}
