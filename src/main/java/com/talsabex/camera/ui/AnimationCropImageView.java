/*
 * Extends ImageView with a crop rectangle kept in the bitmap's own pixel coordinates, so it is
 * independent of how the view scales the picture. The image matrix maps it to the screen for
 * drawing and hit tests, and the matrix's scale turns finger motion back into bitmap pixels.
 * Setting a drawable, hiding the overlay or changing the ratio resets the rectangle. Touches are
 * taken over only while the overlay shows and the drawable is a BitmapDrawable.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The editor's main picture. With the crop overlay shown it keeps a crop rectangle (in picture
 * pixels, the whole picture at first) whose edges and corners the finger drags, or which it moves
 * when grabbed inside; an aspect ratio can be fixed.
 */
public class AnimationCropImageView extends ImageView {
    /**
     * Crop bounds in bitmap pixels; empty when there is no bitmap.
     */
    private final RectF crop = new RectF();
    private float aspect;
    private boolean overlayVisible;
    /**
     * Bit set of what the current gesture drags, fixed at ACTION_DOWN: edge flags may combine
     * (LEFT|TOP for a corner), while MOVE stands alone.
     */
    private int dragEdges;
    private float lastX, lastY;
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    public AnimationCropImageView(Context context) {
        this(context, null);
    }

    public AnimationCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetCrop();
    }

    public void setCropOverlayViewVisibility(int visibility) {
        overlayVisible = visibility == View.VISIBLE;
        if (!overlayVisible) {
            resetCrop();
        }
        invalidate();
    }

    /** Fixes the crop's width / height ratio (0 = free) and fits the largest such centred rectangle. */
    public void setFixedAspectRatio(float ratio) {
        aspect = ratio;
        resetCrop();
        invalidate();
    }

    /** The part of the picture inside the crop rectangle, as a new bitmap; null without a picture. */
    public Bitmap getCroppedImage() {
        Bitmap src = sourceBitmap();
        if (src == null) {
            return null;
        }
        // Width and height are cut to what remains of the bitmap right of and below the rounded
        // origin, and kept at least 1, since createBitmap rejects an area outside the source or of
        // zero size.
        int left = Math.round(crop.left), top = Math.round(crop.top);
        int w = Math.max(1, Math.min(src.getWidth() - left, Math.round(crop.width())));
        int h = Math.max(1, Math.min(src.getHeight() - top, Math.round(crop.height())));
        return Bitmap.createBitmap(src, left, top, w, h);
    }

    private Bitmap sourceBitmap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private void resetCrop() {
        Bitmap src = sourceBitmap();
        if (src == null) {
            crop.setEmpty();
            return;
        }
        float w = src.getWidth(), h = src.getHeight();
        if (aspect > 0) {
            // Largest centred rectangle of the ratio: for a 400x300 bitmap and ratio 16/9, cw =
            // min(400, 533) = 400 and ch = 225, giving (0, 37.5, 400, 262.5); for ratio 1 it is
            // (50, 0, 350, 300).
            float cw = Math.min(w, h * aspect), ch = cw / aspect;
            crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        } else {
            crop.set(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Bitmap src = sourceBitmap();
        if (!overlayVisible || src == null) {
            return super.onTouchEvent(event);
        }
        Matrix m = getImageMatrix();
        // Length of a unit vector after mapping, that is screen pixels per bitmap pixel, used to
        // turn finger deltas into bitmap pixels.
        float scale = m.mapRadius(1f);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            RectF shown = new RectF(crop);
            m.mapRect(shown);
            // Within 24 dp of an edge line, that edge is grabbed; near two edges (a corner), both
            // are.
            float x = event.getX(), y = event.getY(), near = 24 * getResources().getDisplayMetrics().density;
            dragEdges = (Math.abs(x - shown.left) < near ? LEFT : 0) | (Math.abs(x - shown.right) < near ? RIGHT : 0)
                    | (Math.abs(y - shown.top) < near ? TOP : 0) | (Math.abs(y - shown.bottom) < near ? BOTTOM : 0);
            // Only a touch away from every edge and inside the rectangle moves it; anywhere else
            // the gesture changes nothing but is still consumed.
            if (dragEdges == 0 && shown.contains(x, y)) {
                dragEdges = MOVE;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragEdges != 0) {
            drag((event.getX() - lastX) / scale, (event.getY() - lastY) / scale, src.getWidth(), src.getHeight());
            invalidate();
        }
        // Saved on every event, so the first move is measured from the down position.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private void drag(float dx, float dy, float w, float h) {
        // No side may shrink below a tenth of the bitmap's shorter side: 30 px for a 400x300
        // bitmap.
        float min = Math.min(w, h) / 10;
        if (dragEdges == MOVE) {
            // Each offset is clamped so the rectangle stays inside the bitmap and keeps its size.
            crop.offset(Math.max(-crop.left, Math.min(w - crop.right, dx)), Math.max(-crop.top, Math.min(h - crop.bottom, dy)));
            return;
        }
        // Each edge is clamped both to the bitmap and to the opposite edge less the minimum size.
        if ((dragEdges & LEFT) != 0) crop.left = Math.max(0, Math.min(crop.right - min, crop.left + dx));
        if ((dragEdges & RIGHT) != 0) crop.right = Math.min(w, Math.max(crop.left + min, crop.right + dx));
        if ((dragEdges & TOP) != 0) crop.top = Math.max(0, Math.min(crop.bottom - min, crop.top + dy));
        if ((dragEdges & BOTTOM) != 0) crop.bottom = Math.min(h, Math.max(crop.top + min, crop.bottom + dy));
        // With a fixed ratio the width wins: the height follows from it, cut to the room below
        // top, and the width is then recomputed from that height, so the top-left corner stays
        // put.
        if (aspect > 0) {
            float ch = Math.min(crop.width() / aspect, h - crop.top);
            crop.bottom = crop.top + ch;
            crop.right = crop.left + ch * aspect;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayVisible && !crop.isEmpty()) {
            RectF shown = new RectF(crop);
            getImageMatrix().mapRect(shown);
            Path outside = new Path();
            // Even-odd filling of the view rectangle plus the crop rectangle paints only the area
            // outside the crop.
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addRect(shown, Path.Direction.CW);
            canvas.drawPath(outside, dimPaint);
            canvas.drawRect(shown, linePaint);
        }
    }
}
