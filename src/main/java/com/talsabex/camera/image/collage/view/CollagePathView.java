/*
 * Renders one collage cell as its source bitmap under the cell's orientation matrix, scaled to
 * cover the cell, centred, and clipped to a rounded rectangle. The source is looked up by index in
 * the parent layout, so a cell outside a CollageRelativeLayout shows nothing. drawContent serves
 * both on-screen drawing and export, through getCurrentBitmap and the layout's collage bitmap, so
 * both give the same crop.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * One cell of a collage layout: it shows its layout's source bitmap at sourceIndex, turned by its
 * own rotation and flips and cropped to fill the cell with rounded corners. While a filter is
 * tried, a preview bitmap takes the source's place.
 */
public class CollagePathView extends View {
    int sourceIndex;
    Matrix orientation = new Matrix();
    Bitmap preview;
    float radius;
    boolean selected;
    /** Dragged away (dimmed) or under a dragged cell (framed). */
    boolean inChange;
    boolean dropTarget;
    int frameColor = 0xFFE91E63;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CollagePathView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** The source bitmap this cell shows (before rotation, flips and a filter preview). */
    public Bitmap getSourceBitmap() {
        return getParent() instanceof CollageRelativeLayout
                ? ((CollageRelativeLayout) getParent()).sourceAt(sourceIndex) : null;
    }

    Bitmap shownBitmap() {
        return preview != null ? preview : getSourceBitmap();
    }

    /** Draws the cell's picture into a w x h box at the canvas origin. */
    void drawContent(Canvas canvas, float w, float h) {
        Bitmap bitmap = shownBitmap();
        if (bitmap == null || bitmap.isRecycled() || w <= 0 || h <= 0) {
            return;
        }
        // Maps the bitmap's box through the turns and flips to find its turned size, then shifts
        // it back to the origin, because a flip or turn can move it into negative coordinates.
        Matrix m = new Matrix(orientation);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(bounds);
        m.postTranslate(-bounds.left, -bounds.top);
        // The larger of the two scales makes the bitmap cover the cell: a 200x100 bitmap in a
        // 100x100 cell scales by 1 (the max of 0.5 and 1), and the extra 100px of width is split
        // 50 on each side.
        float scale = Math.max(w / bounds.width(), h / bounds.height());
        m.postScale(scale, scale);
        m.postTranslate((w - bounds.width() * scale) / 2, (h - bounds.height() * scale) / 2);
        Path clip = new Path();
        clip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawBitmap(bitmap, m, bitmapPaint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas, getWidth(), getHeight());
        if (inChange) {
            canvas.drawColor(0x99000000);
        }
        if (selected || dropTarget) {
            framePaint.setColor(frameColor);
            float inset = framePaint.getStrokeWidth() / 2;
            canvas.drawRoundRect(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), radius, radius,
                    framePaint);
        }
    }

    /** The cell's picture as a bitmap whose longer side is maxSide. */
    public Bitmap getCurrentBitmap(int maxSide) {
        // The longer side of the view maps to maxSide, so a 300x200 view with maxSide 600 gives
        // 600x400. Before layout both sides are 0, and the max with 1 avoids a division by zero,
        // so the result is a blank 1x1 bitmap.
        float scale = maxSide / (float) Math.max(1, Math.max(getWidth(), getHeight()));
        int w = Math.max(1, Math.round(getWidth() * scale)), h = Math.max(1, Math.round(getHeight() * scale));
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (getWidth() > 0 && getHeight() > 0) {
            Canvas canvas = new Canvas(result);
            // The canvas scale lets drawContent work in view pixels while it draws into a bitmap
            // of a different size.
            canvas.scale(w / (float) getWidth(), h / (float) getHeight());
            drawContent(canvas, getWidth(), getHeight());
        }
        return result;
    }

    void rotate(int degrees) {
        // postRotate and postScale apply after the earlier turns and flips, so the order of calls
        // changes the result.
        orientation.postRotate(degrees);
        invalidate();
    }

    void flip(boolean horizontal) {
        orientation.postScale(horizontal ? -1 : 1, horizontal ? 1 : -1);
        invalidate();
    }
}
