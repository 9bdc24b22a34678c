/*
 * Keeps the untouched original for before/after viewing, the current result, and a stack of
 * earlier results. A tap maps the touch point into bitmap pixels, pushes the current bitmap and
 * replaces it with a bulged copy. Undo pops the stack back into current. After each change the two
 * listeners get the stack size and whether it is empty.
 */
package com.talsabex.camera.image.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Big eyes: each tap enlarges the picture inside a circle around the tapped point (a bulge whose
 * strength is the slider value). Every tap goes on an undo stack.
 */
public class BigEyesView extends ImageView {
    private Bitmap original;
    private Bitmap current;
    /**
     * Holds the result from before each tap, newest last; its size is the count of applied taps,
     * and isChanged reads it.
     */
    private final ArrayList<Bitmap> history = new ArrayList<Bitmap>();
    /**
     * Slider value as a percentage; divided by 100 it becomes the bulge strength, and it also
     * scales the preview circle.
     */
    private int progress = 20;
    private boolean drawCenterCircle;
    private OperationListener operationListener;
    private StatusListener statusListener;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BigEyesView(Context context) {
        this(context, null);
    }

    public BigEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        circlePaint.setColor(0xFFFFFFFF);
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        original = bitmap;
    }

    /** Shows the bitmap as the current result; clearHistory drops the undo stack. */
    public void setImageBitmap(Bitmap bitmap, boolean clearHistory) {
        current = bitmap;
        if (clearHistory) {
            history.clear();
        }
        super.setImageBitmap(bitmap);
    }

    public Bitmap getCurBitmap() {
        return current;
    }

    public boolean isChanged() {
        return !history.isEmpty();
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDrawCenterCircle(boolean draw) {
        drawCenterCircle = draw;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * Only swaps what is shown; current and the stack stay, so showEffect brings the result back.
     */
    public void showOriginalBitmap() {
        super.setImageBitmap(original);
    }

    public void showEffect() {
        super.setImageBitmap(current);
    }

    public void undo() {
        if (!history.isEmpty()) {
            setImageBitmap(history.remove(history.size() - 1), false);
            notifyChanged();
        }
    }

    /**
     * With no original set, the stack is cleared but current stays on screen; the listeners are
     * told in either case.
     */
    public void reset() {
        history.clear();
        drawCenterCircle = false;
        if (original != null) {
            setImageBitmap(original, true);
        }
        notifyChanged();
    }

    private void notifyChanged() {
        if (operationListener != null) {
            operationListener.onOperationChanged(history.size());
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(history.isEmpty());
        }
    }

    /** Radius of the enlarged circle in bitmap pixels. */
    private float radius(Bitmap bitmap) {
        // For an 800×600 picture the radius is 75 pixels.
        return Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts on ACTION_UP only and ignores taps while progress is 0.
        if (event.getAction() == MotionEvent.ACTION_UP && current != null && progress > 0) {
            Matrix inverse = new Matrix();
            // The inverse of the image matrix turns view coordinates, after padding is removed,
            // into bitmap pixels for any scale type.
            getImageMatrix().invert(inverse);
            float[] pt = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
            inverse.mapPoints(pt);
            // Taps outside the bitmap leave the stack unchanged.
            if (pt[0] >= 0 && pt[1] >= 0 && pt[0] < current.getWidth() && pt[1] < current.getHeight()) {
                history.add(current);
                setImageBitmap(enlarge(current, pt[0], pt[1], radius(current), progress / 100f), false);
                notifyChanged();
            }
        }
        // Returning true for every event keeps the gesture coming to this view, which it needs in
        // order to receive ACTION_UP.
        return true;
    }

    /** A copy of src where the circle (cx, cy, r) is magnified up to 1 + strength times at its centre. */
    static Bitmap enlarge(Bitmap src, float cx, float cy, float r, float strength) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        // Samples are always read from the unmodified in array, so pixels that were already moved
        // do not feed later ones.
        int[] px = in.clone();
        for (int y = Math.max(0, (int) (cy - r)); y < Math.min(h, (int) (cy + r) + 1); y++) {
            for (int x = Math.max(0, (int) (cx - r)); x < Math.min(w, (int) (cx + r) + 1); x++) {
                float dx = x - cx, dy = y - cy;
                float d2 = (dx * dx + dy * dy) / (r * r);
                if (d2 < 1) {
                    // scale shortens the sampling distance toward the centre. At strength 0.2 it
                    // is 0.9 at the centre, so those pixels show content from nine tenths as far
                    // out. It reaches 1 at the edge, so the border stays seamless.
                    float scale = 1 - strength * 0.5f * (1 - d2) * (1 - d2);
                    int sx = Math.round(cx + dx * scale), sy = Math.round(cy + dy * scale);
                    // Source coordinates are clamped to the bitmap, so circles that cross an edge
                    // repeat the border pixels.
                    px[y * w + x] = in[Math.min(h - 1, Math.max(0, sy)) * w + Math.min(w - 1, Math.max(0, sx))];
                }
            }
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawCenterCircle && current != null) {
            // Previews the bulge size in view pixels, shrunk by the slider value but never below a
            // fifth of the radius.
            float r = getImageMatrix().mapRadius(radius(current)) * Math.max(0.2f, progress / 100f);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circlePaint);
        }
    }
}
