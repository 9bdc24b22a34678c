/*
 * Keeps the drawing as a list of strokes in picture coordinates, each a path with its own paint.
 * Every touch or undo replays all strokes onto a transparent layer the size of the picture, and
 * onDraw shows the picture and the layer through one fit-and-centre matrix. Eraser strokes clear
 * only layer pixels, so they remove drawing but never the picture; mosaic strokes paint with a
 * shader over a blocky copy of the picture.
 */
package com.jb.gosms.ui.graffito;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Doodle: the finger draws coloured lines, mosaic (the picture in coarse blocks) or erases drawn
 * lines over the picture, which stays untouched until getContentBitmap joins them.
 */
public class GraffitoView extends View {
    public static final int MODE_PEN = 0, MODE_ERASER = 1, MODE_MOSAIC = 2;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private Bitmap picture;
    private Bitmap layer;
    private Bitmap mosaic;
    /**
     * Read only when the mosaic copy is built, so a new type takes effect through reset(int),
     * which drops the cached copy.
     */
    private int mosaicType;
    private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    private int mode = MODE_PEN;
    private int color = Color.RED;
    private float size = 12;
    private final Matrix matrix = new Matrix();

    public GraffitoView(Context context) {
        this(context, null);
    }

    public GraffitoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = 8 * getResources().getDisplayMetrics().density;
    }

    /** The picture to draw on; clear drops what was drawn. */
    public void setExtraBitmap(Bitmap bitmap, boolean clear) {
        picture = bitmap;
        mosaic = null;
        // The layer matches the picture's pixel size, so stroke coordinates and the mosaic shader
        // line up with it; strokes that are kept are replayed onto the new layer by redraw.
        layer = bitmap == null ? null : Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (clear) {
            strokes.clear();
        }
        redraw();
    }

    public void reset() {
        strokes.clear();
        redraw();
    }

    /** Clears the drawing and sets the mosaic type (0 small blocks, 1 large blocks). */
    public void reset(int mosaicType) {
        this.mosaicType = mosaicType;
        mosaic = null;
        reset();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPaintColor(int color) {
        this.color = color;
    }

    /** Line width in view pixels. */
    public void setPaintSize(float size) {
        this.size = size;
    }

    public boolean isChanged() {
        return !strokes.isEmpty();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            redraw();
        }
    }

    /** The picture with the drawing joined in, as a new bitmap. */
    public Bitmap getContentBitmap() {
        if (picture == null) {
            return null;
        }
        Bitmap out = picture.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(layer, 0, 0, null);
        return out;
    }

    /** The picture in coarse blocks, used as the mosaic brush. */
    private Bitmap mosaic() {
        if (mosaic == null) {
            // Block edge in picture pixels: a 960x720 picture gives 960/48 = 20 for type 0 and 40
            // for type 1, never below 2. Scaling down and back up without filtering turns each
            // block into one colour.
            int block = Math.max(2, Math.max(picture.getWidth(), picture.getHeight()) / (mosaicType == 1 ? 24 : 48));
            Bitmap small = Bitmap.createScaledBitmap(picture, Math.max(1, picture.getWidth() / block),
                    Math.max(1, picture.getHeight() / block), false);
            mosaic = Bitmap.createScaledBitmap(small, picture.getWidth(), picture.getHeight(), false);
        }
        return mosaic;
    }

    private void redraw() {
        if (layer != null) {
            // The whole layer is rebuilt from the stroke list each time, which is what lets undo
            // drop only the last stroke.
            layer.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(layer);
            for (Stroke s : strokes) {
                canvas.drawPath(s.path, s.paint);
            }
        }
        invalidate();
    }

    private void updateMatrix() {
        // Fit-centre: a 540x540 picture in a 1080x1920 view gets scale 2 and is moved down by 420.
        float scale = Math.min(getWidth() / (float) picture.getWidth(), getHeight() / (float) picture.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - picture.getWidth() * scale) / 2, (getHeight() - picture.getHeight() * scale) / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture, or before layout, the touch is not consumed.
        if (picture == null || getWidth() == 0) {
            return false;
        }
        updateMatrix();
        Matrix inverse = new Matrix();
        // The inverse maps the touch from view pixels to picture pixels, where strokes are stored.
        matrix.invert(inverse);
        float[] pt = {event.getX(), event.getY()};
        inverse.mapPoints(pt);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // mapRadius turns the view-pixel size into picture pixels: 24 at scale 2 gives 12;
            // eraser and mosaic lines are twice as wide.
            paint.setStrokeWidth(inverse.mapRadius(size) * (mode == MODE_PEN ? 1 : 2));
            if (mode == MODE_ERASER) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else if (mode == MODE_MOSAIC) {
                paint.setShader(new BitmapShader(mosaic(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            } else {
                paint.setColor(color);
            }
            Stroke stroke = new Stroke(paint);
            stroke.path.moveTo(pt[0], pt[1]);
            // The tiny segment lets a tap with no move still leave a round dot.
            stroke.path.lineTo(pt[0] + 0.1f, pt[1]);
            strokes.add(stroke);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !strokes.isEmpty()) {
            strokes.get(strokes.size() - 1).path.lineTo(pt[0], pt[1]);
        }
        redraw();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture != null && !picture.isRecycled()) {
            updateMatrix();
            canvas.drawBitmap(picture, matrix, null);
            canvas.drawBitmap(layer, matrix, null);
        }
    }
}
