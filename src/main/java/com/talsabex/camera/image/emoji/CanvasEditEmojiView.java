/*
 * An ImageView that keeps a list of stickers, each placed by its centre and width as shares of the
 * shown picture, so positions don't depend on the screen size. onDraw and getDstBitmap both turn
 * those shares into picture pixels through rectOf. onDraw draws through the image matrix onto the
 * screen, and getDstBitmap draws into a copy of the picture. Touches are mapped back through the
 * inverse matrix, so dragging also works in picture pixels. Without a BitmapDrawable nothing is
 * drawn, dragged or exported.
 */
package com.talsabex.camera.image.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Stickers over the picture: each added sticker starts in the middle, a quarter of the picture
 * wide, and the finger drags the one it grabs. getDstBitmap draws them into a copy of the picture.
 */
public class CanvasEditEmojiView extends ImageView {

    /** One sticker: its bitmap and its centre and width as shares of the picture's size. */
    protected static class Item {
        public Bitmap bitmap;
        /**
         * No height is stored; rectOf derives it from the sticker bitmap's aspect ratio.
         */
        public float cx = 0.5f, cy = 0.5f, width = 0.25f;
    }

    /**
     * This is the drawing order, so later items lie on top.
     */
    protected final ArrayList<Item> items = new ArrayList<Item>();
    private Item dragged;
    private float lastX, lastY;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public CanvasEditEmojiView(Context context) {
        super(context);
    }

    public CanvasEditEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEmoji(Bitmap bitmap) {
        Item item = new Item();
        item.bitmap = bitmap;
        items.add(item);
        invalidate();
    }

    public int getEmojiCount() {
        return items.size();
    }

    public void reset() {
        items.clear();
        invalidate();
    }

    protected Bitmap picture() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Where an item sits, in picture pixels. */
    private RectF rectOf(Item item, Bitmap picture) {
        // Example: a 1000×800 picture and a 100×50 sticker at the defaults give w = 250, h = 125
        // and the rect (375, 337.5)-(625, 462.5).
        float w = picture.getWidth() * item.width;
        float h = w * item.bitmap.getHeight() / item.bitmap.getWidth();
        float cx = picture.getWidth() * item.cx, cy = picture.getHeight() * item.cy;
        return new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    /** The picture with every item drawn in, as a new bitmap. */
    public Bitmap getDstBitmap() {
        Bitmap picture = picture();
        if (picture == null) {
            return null;
        }
        // A mutable ARGB_8888 copy is drawn into, so the shown picture is left as it is.
        Bitmap out = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        for (Item item : items) {
            canvas.drawBitmap(item.bitmap, null, rectOf(item, picture), paint);
        }
        return out;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Bitmap picture = picture();
        if (picture == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        // The inverse matrix turns the touch point from view pixels into picture pixels, matching
        // rectOf.
        getImageMatrix().invert(inverse);
        float[] pt = {event.getX(), event.getY()};
        inverse.mapPoints(pt);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragged = null;
            // Searched from the end, so the topmost sticker under the finger wins.
            for (int i = items.size() - 1; i >= 0 && dragged == null; i--) {
                if (rectOf(items.get(i), picture).contains(pt[0], pt[1])) {
                    dragged = items.get(i);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragged != null) {
            // The move in picture pixels is divided by the picture size: 50 px on a 1000 px wide
            // picture moves cx by 0.05.
            dragged.cx += (pt[0] - lastX) / picture.getWidth();
            dragged.cy += (pt[1] - lastY) / picture.getHeight();
            invalidate();
        }
        // Stored on every event, DOWN included, so the first MOVE measures from the touch-down
        // point.
        lastX = pt[0];
        lastY = pt[1];
        // The event is always consumed while there is a picture, even when no sticker was hit.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap picture = picture();
        if (picture != null) {
            canvas.save();
            // Drawn through the image matrix so the stickers scale and shift with the picture.
            canvas.concat(getImageMatrix());
            for (Item item : items) {
                canvas.drawBitmap(item.bitmap, null, rectOf(item, picture), paint);
            }
            canvas.restore();
        }
    }
}
