/*
 * Keeps the untouched original and rebuilds current from it on every value or picture change, so
 * stretching never compounds. render copies the top 55% unchanged and draws the rest scaled into a
 * resized lower band, then shows current. The original and effect pair lets a screen toggle before
 * and after without rendering again.
 */
package com.talsabex.camera.image.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Taller: stretches (or shrinks) the lower part of the picture, the legs. 50 leaves the picture
 * as it is; each step away from 50 changes the lower part's height by 1 %, between MIN and MAX.
 */
public class TailImageView extends ImageView {
    /** Limits of the accepted value. */
    public static final int MIN = 20, MAX = 90;
    /** Where the stretched part starts, as a share of the height. */
    private static final float LOWER_START = 0.55f;

    public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    private Bitmap original;
    private Bitmap current;
    /**
     * 50 means unchanged; isChanged compares against it.
     */
    private int progress = 50;
    /**
     * Set when the last requested value fell below MIN, before clamping.
     */
    private boolean min;
    private ProgressListener progressListener;

    public TailImageView(Context context) {
        super(context);
    }

    public TailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the picture to stretch; reset goes back to 50. */
    public void setImageBitmap(Bitmap bitmap, boolean reset) {
        original = bitmap;
        if (reset) {
            // Without reset, the current value is reapplied to the new picture.
            progress = 50;
        }
        render();
    }

    /** Applies the value clamped to MIN..MAX and returns the value taken. */
    public int setProgress(int value) {
        // Unlike reset, this does not notify the progress listener.
        min = value < MIN;
        progress = Math.max(MIN, Math.min(MAX, value));
        render();
        return progress;
    }

    public boolean isMin() {
        return min;
    }

    public boolean isChanged() {
        return progress != 50;
    }

    public Bitmap getCurBitmap() {
        return current;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void reset() {
        progress = 50;
        render();
        if (progressListener != null) {
            progressListener.onProgressChanged(progress);
        }
    }

    public void showOriginalBitmap() {
        super.setImageBitmap(original);
    }

    public void showEffect() {
        super.setImageBitmap(current);
    }

    private void render() {
        if (original == null) {
            return;
        }
        // At 50, current is the original itself, not a copy.
        if (progress == 50) {
            current = original;
        } else {
            int w = original.getWidth(), h = original.getHeight();
            int top = (int) (h * LOWER_START);
            // For a 1000-pixel-tall picture, top is 550 and the lower band is 450. At 70 the band
            // becomes 540, and at MIN (20) it becomes 315. It is never less than 1 pixel.
            int lower = Math.max(1, Math.round((h - top) * (1 + (progress - 50) / 100f)));
            current = Bitmap.createBitmap(w, top + lower, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(current);
            // Bitmap filtering smooths the scaled band.
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(original, new Rect(0, 0, w, top), new Rect(0, 0, w, top), paint);
            canvas.drawBitmap(original, new Rect(0, top, w, h), new Rect(0, top, w, top + lower), paint);
        }
        super.setImageBitmap(current);
    }
}
