/*
 * Builds the picture-in-picture image and hands it to a view. The setters fill in the source, crop
 * share, target view and delay. Then execute() posts the work on the view, and the finished bitmap
 * goes to PipProcessView.setResult. The posted task reads the fields only when it runs, so the
 * setters must be called before execute() and stay valid until then.
 */
package com.talsabex.camera.pip.activity.pip.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.talsabex.camera.pip.activity.pip.view.PipProcessView;

/**
 * Builds the picture-in-picture picture after a delay: the picture blurred and darkened as
 * background, and the picture itself, smaller and framed in white, in the middle.
 */
public class PipProcessTask {
    private Bitmap src;
    private int[] cropSize = {700, 700};
    private PipProcessView view;
    private long delay;

    public void setSrcBitmap(Bitmap src) {
        this.src = src;
    }

    public void setCropSize(int[] size) {
        cropSize = size;
    }

    public void setProcessView(PipProcessView view) {
        this.view = view;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void execute() {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The source is checked when the task runs, not when it is posted, because it may
                // be recycled during the delay. In that case no result reaches the view.
                if (src != null && !src.isRecycled()) {
                    view.setResult(process(src, cropSize));
                }
            }
        }, delay);
    }

    static Bitmap process(Bitmap src, int[] cropSize) {
        int w = src.getWidth(), h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Shrinking to a sixteenth and stretching back with filtering blurs the background.
        // Math.max keeps each side at least one pixel for pictures under 16 pixels.
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, w / 16), Math.max(1, h / 16), true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        ColorMatrix dark = new ColorMatrix();
        // Scales red, green and blue to 60% and leaves alpha unchanged, so the backdrop darkens
        // without turning see-through.
        dark.setScale(0.6f, 0.6f, 0.6f, 1);
        paint.setColorFilter(new ColorMatrixColorFilter(dark));
        canvas.drawBitmap(small, null, new Rect(0, 0, w, h), paint);
        // For a 1600x1200 picture and 700 per mille, iw is 1120 and ih is 840, so inner runs from
        // (240, 180) to (1360, 1020).
        int iw = w * cropSize[0] / 1000, ih = h * cropSize[1] / 1000;
        Rect inner = new Rect((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
        // The frame is a sixtieth of the shorter side, which gives 20 pixels for 1600x1200. The
        // white rectangle is drawn first and the picture goes over it, so only a border strip
        // stays white.
        int border = Math.max(1, Math.min(w, h) / 60);
        Paint white = new Paint();
        white.setColor(0xFFFFFFFF);
        canvas.drawRect(inner.left - border, inner.top - border, inner.right + border, inner.bottom + border, white);
        canvas.drawBitmap(src, null, inner, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
