/*
 * Keeps a list of placed stickers, each a bitmap and a rect in this view's coordinates, plus at
 * most one selected sticker. Touches select, drag or delete stickers through their rects. onDraw
 * paints every bitmap in list order, so later stickers sit on top, and then draws the frame and
 * corner circle of the selected one. drawInto paints the same list scaled onto another canvas.
 * MainActivity clears the selection through clearBound when a touch lands elsewhere.
 */
package com.talsabex.camera.camera.photostick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talsabex.camera.camera.fragment.CameraFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers placed over the camera preview. A touch on a sticker selects it (a frame shows,
 * with a delete corner top right) and drags it; the camera draws the stickers into the photo.
 */
public class PhotoStickerCanvasEditEmojiView extends View {
    private final List<EmojiBean> beans = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The selected sticker; always one of beans, or null.
     */
    private EmojiBean current;
    private CameraFragment cameraFragment;
    /**
     * Last touch point of a drag, so each move shifts the sticker by the finger's step instead of
     * jumping it under the finger.
     */
    private float lastX;
    private float lastY;

    /** A placed sticker: its picture and where it sits on this view. */
    public static class EmojiBean {
        public final Bitmap bitmap;
        public final RectF rect;

        EmojiBean(Bitmap bitmap, RectF rect) {
            this.bitmap = bitmap;
            this.rect = rect;
        }
    }

    public PhotoStickerCanvasEditEmojiView(Context context) {
        this(context, null);
    }

    public PhotoStickerCanvasEditEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCameraFragment(CameraFragment cameraFragment) {
        this.cameraFragment = cameraFragment;
    }

    public List<EmojiBean> getBeans() {
        return beans;
    }

    /** The frame of the selected sticker, or null. */
    public RectF getCurrentTouchRectf() {
        return current != null ? current.rect : null;
    }

    /** Places a sticker in the middle and selects it. */
    public void addEmoji(Bitmap bitmap) {
        // A square a quarter of the shorter side. Example: a 1080 × 1440 view gives 270 px
        // centered at (540, 720), so the rect is (405, 585, 675, 855).
        float size = Math.min(getWidth(), getHeight()) / 4f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        current = new EmojiBean(bitmap, new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2));
        beans.add(current);
        // Adding a sticker makes the canvas visible if it was hidden.
        setVisibility(VISIBLE);
        invalidate();
    }

    /** Unselects the sticker. */
    public void clearBound() {
        current = null;
        invalidate();
    }

    private float cornerRadius() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (EmojiBean bean : beans) {
            // A null source rect draws the whole bitmap, scaled into the sticker's rect.
            canvas.drawBitmap(bean.bitmap, null, bean.rect, null);
        }
        if (current != null) {
            canvas.drawRect(current.rect, framePaint);
            canvas.drawCircle(current.rect.right, current.rect.top, cornerRadius(), framePaint);
        }
    }

    /** Draws the stickers onto a picture of the given size that shows what this view covers. */
    public void drawInto(Canvas canvas, int width, int height) {
        // With no size yet there is nothing to scale from, so nothing is drawn.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        canvas.save();
        // Scales view coordinates to the target size, so each sticker keeps its relative place.
        // Example: a 1080 × 1440 view drawn into 3240 × 4320 gives a factor of 3 on both axes, so
        // a rect at x 405 lands at 1215.
        canvas.scale((float) width / getWidth(), (float) height / getHeight());
        for (EmojiBean bean : beans) {
            canvas.drawBitmap(bean.bitmap, null, bean.rect, null);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down within the corner radius of the selected sticker's top-right corner
                // deletes that sticker, before any hit testing.
                if (current != null && Math.hypot(x - current.rect.right, y - current.rect.top) <= cornerRadius()) {
                    beans.remove(current);
                    current = null;
                    invalidate();
                    return true;
                }
                current = null;
                // Searches from the end of the list, the sticker drawn last, so the topmost
                // sticker under the finger wins.
                for (int i = beans.size() - 1; i >= 0 && current == null; i--) {
                    if (beans.get(i).rect.contains(x, y)) {
                        current = beans.get(i);
                    }
                }
                invalidate();
                lastX = x;
                lastY = y;
                // Returning false when nothing is hit lets the touch pass to the views below, and
                // this view gets no further events of that gesture.
                return current != null;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.rect.offset(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            default:
                return current != null;
        }
    }
}
