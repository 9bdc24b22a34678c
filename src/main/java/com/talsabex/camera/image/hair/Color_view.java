/*
 * Paints colour strokes into an offscreen layer the size of the picture and blends that layer over
 * the picture at dyeAlpha, both on screen and in the result. Touches are mapped back through the
 * fit-to-view matrix, so strokes are stored in picture pixels. Every change repaints the whole
 * layer from the stroke list, which is what makes undo and recolouring work. The listener learns
 * the stroke count when a stroke ends, and on undo, reset and create.
 */
package com.talsabex.camera.image.hair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;

/**
 * Hair colour: the finger paints a colour over the picture; the eraser takes it off again. The
 * painted colour is mixed into the picture at dyeAlpha. Each stroke can be undone.
 */
public class Color_view extends View implements SeekBar.OnSeekBarChangeListener {

    /**
     * One finger stroke: its path, its width in picture pixels, and whether it erases.
     */
    private static class Stroke {
        final Path path = new Path();
        float width;
        boolean erase;
    }

    private Bitmap src;
    private Bitmap layer;
    private int color;
    /**
     * Opacity from 0 to 255 of the colour layer; protected so LipView can set it per style. At
     * 110, about 43% of the colour shows.
     */
    protected int dyeAlpha = 110;
    private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    private boolean erase;
    private boolean showOriginal;
    private float brushSize = 35;
    private StrokeChangeListener strokeChangeListener;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public Color_view(Context context) {
        this(context, null);
    }

    public Color_view(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts painting on src with the given colour; earlier strokes are dropped. */
    public void create(Bitmap src, int color) {
        this.src = src;
        this.color = color;
        strokes.clear();
        // With a null picture no layer exists, so touches are ignored and the result is null.
        layer = src == null ? null : Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        redraw();
        notifyStrokes();
    }

    public void changeColor(int color) {
        this.color = color;
        // Recolours every existing stroke too, since redraw paints them all in the current colour.
        redraw();
    }

    public void switchToDraw() {
        erase = false;
    }

    public void switchToErase() {
        erase = true;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            redraw();
            notifyStrokes();
        }
    }

    public boolean isChanged() {
        return !strokes.isEmpty();
    }

    public void reset() {
        strokes.clear();
        erase = false;
        redraw();
        notifyStrokes();
    }

    public void showOriginalBitmap() {
        showOriginal = true;
        invalidate();
    }

    public void showEffect() {
        showOriginal = false;
        invalidate();
    }

    public void setStrokenChangeListener(StrokeChangeListener listener) {
        strokeChangeListener = listener;
    }

    /** The picture with the colour painted in, as a new bitmap. */
    public Bitmap getFinalResult(boolean full) {
        if (src == null) {
            return null;
        }
        // A mutable copy, so the picture on screen stays untouched; showOriginal has no effect
        // here.
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        if (layer != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(dyeAlpha);
            new Canvas(out).drawBitmap(layer, 0, 0, paint);
        }
        return out;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 50 at density 2 gives 5 + 50 × 0.6 × 2 = 65 view pixels.
        brushSize = 5 + progress * 0.6f * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void notifyStrokes() {
        if (strokeChangeListener != null) {
            strokeChangeListener.onStrokeChanged(strokes.size());
        }
    }

    /** Paints every stroke again into the colour layer. */
    private void redraw() {
        if (layer != null) {
            // Cleared first, because erase strokes only remove what earlier strokes painted, so
            // all strokes must be replayed in order.
            layer.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(layer);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            for (Stroke s : strokes) {
                // Alpha is forced to full, so dyeAlpha alone decides how strongly the colour
                // shows.
                paint.setColor(color | 0xFF000000);
                paint.setXfermode(s.erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
                paint.setStrokeWidth(s.width);
                canvas.drawPath(s.path, paint);
            }
        }
        invalidate();
    }

    /** Fits the picture in the view, centred. */
    private void updateMatrix() {
        // Example: a 2000×1000 picture in a 1080×1920 view gets scale min(0.54, 1.92) = 0.54. It
        // is then 540 high and is moved down (1920 − 540) / 2 = 690.
        float scale = Math.min(getWidth() / (float) src.getWidth(), getHeight() / (float) src.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - src.getWidth() * scale) / 2, (getHeight() - src.getHeight() * scale) / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (src == null || getWidth() == 0) {
            // Returning false lets the touch go elsewhere. A view of width 0 would give a scale of
            // 0, which cannot be inverted.
            return false;
        }
        updateMatrix();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] pt = {event.getX(), event.getY()};
        inverse.mapPoints(pt);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Stroke stroke = new Stroke();
                // mapRadius turns the brush size in view pixels into picture pixels, so the stroke
                // looks as wide as chosen at the current fit.
                stroke.width = inverse.mapRadius(brushSize);
                stroke.erase = erase;
                stroke.path.moveTo(pt[0], pt[1]);
                // A tiny segment, so a tap without movement still leaves a round dot.
                stroke.path.lineTo(pt[0] + 0.1f, pt[1]);
                strokes.add(stroke);
                redraw();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!strokes.isEmpty()) {
                    strokes.get(strokes.size() - 1).path.lineTo(pt[0], pt[1]);
                    redraw();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The count is reported once the finger lifts, not on every move.
                notifyStrokes();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (src == null || src.isRecycled()) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(src, matrix, bitmapPaint);
        if (!showOriginal && layer != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(dyeAlpha);
            canvas.drawBitmap(layer, matrix, paint);
        }
    }
}
