/*
 * Shows the typed text as the single item of the emoji canvas. Each change of text or colour
 * redraws the text into a fresh bitmap. update replaces that item and carries over the old item's
 * centre, so the text stays where the user dragged it. Empty text leaves no item.
 */
package com.talsabex.camera.image.compose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.talsabex.camera.image.emoji.CanvasEditEmojiView;

/**
 * Text over the picture: the typed text, in the chosen colour, is one item that sits in the middle
 * and can be dragged like a sticker.
 */
public class CanvasEditTextView extends CanvasEditEmojiView {
    private String text = "";
    private int color = 0xFFFFFFFF;

    public CanvasEditTextView(Context context) {
        super(context);
    }

    public CanvasEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        // A null value is stored as empty text, which removes the item.
        this.text = text == null ? "" : text;
        update();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        this.color = color;
        update();
    }

    @Override
    public void reset() {
        text = "";
        super.reset();
    }

    /** Renders the text to a bitmap item, keeping where it was dragged to. */
    private void update() {
        // The old item is kept only for its centre. The list always holds at most this one item.
        Item old = items.isEmpty() ? null : items.get(0);
        items.clear();
        if (!TextUtils.isEmpty(text)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTextSize(96);
            paint.setShadowLayer(4, 2, 2, 0x80000000);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // The bitmap adds an 8 px margin on each side, so the shadow is not cut off. For
            // example, text bounds of 200×70 give a 216×86 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(bounds.width() + 16, bounds.height() + 16, Bitmap.Config.ARGB_8888);
            // Bounds are measured from the baseline, so bounds.top is negative. Shifting by 8 -
            // left and 8 - top puts the glyphs' top-left corner at (8, 8).
            new Canvas(bitmap).drawText(text, 8 - bounds.left, 8 - bounds.top, paint);
            addEmoji(bitmap);
            // The list was just cleared, so index 0 is the item addEmoji has just added.
            Item item = items.get(0);
            // The width grows by 0.08 per character up to 0.9. Five characters give 0.4, while
            // twelve would give 0.96 and are capped at 0.9.
            item.width = Math.min(0.9f, 0.08f * text.length());
            if (old != null) {
                item.cx = old.cx;
                item.cy = old.cy;
            }
        }
        invalidate();
    }
}
