/*
 * Paints a bar item in layers inside a box inset 4dp from each edge: first the swatch, then the
 * templet's cells scaled from fractions of the box, then a centred label, and last a selection
 * frame. The adapter's binder sets the fields before the first draw; the view does not redraw by
 * itself when they change afterwards.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.talsabex.camera.image.collage.templet.CollageTemplet;

/**
 * One item of a collage bar: a swatch (drawable), a templet's cells, or a word, framed in the
 * emphasis colour while selected.
 */
public class CollageItemView extends View {
    public Drawable swatch;
    public CollageTemplet templet;
    String label;
    public boolean checked;
    int checkedColor = 0xFFE91E63;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    public CollageItemView(Context context) {
        super(context);
        dp = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF box = new RectF(4 * dp, 4 * dp, getWidth() - 4 * dp, getHeight() - 4 * dp);
        paint.setStyle(Paint.Style.FILL);
        if (swatch != null) {
            Rect bounds = new Rect();
            box.round(bounds);
            swatch.setBounds(bounds);
            swatch.draw(canvas);
        }
        if (templet != null) {
            // A templet with no swatch gets a filled backdrop so its cells have a ground to show
            // against.
            if (swatch == null) {
                paint.setColor(0xFF607D8B);
                canvas.drawRect(box, paint);
            }
            paint.setColor(0xFFECEFF1);
            for (RectF cell : templet.cells) {
                // Cell fractions map onto the box: with the box running from 8 to 108, a cell with
                // left 0.5 lands at 58, and the 1.5dp inset then opens a gap between neighbours.
                RectF r = new RectF(box.left + cell.left * box.width(), box.top + cell.top * box.height(),
                        box.left + cell.right * box.width(), box.top + cell.bottom * box.height());
                r.inset(1.5f * dp, 1.5f * dp);
                canvas.drawRect(r, paint);
            }
        }
        if (label != null) {
            paint.setColor(checked ? checkedColor : 0xFFFFFFFF);
            paint.setTextSize(13 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            // drawText positions text by its baseline, so subtracting half of ascent plus descent
            // centres the text vertically on the box centre.
            canvas.drawText(label, box.centerX(), box.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
        }
        if (checked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * dp);
            paint.setColor(checkedColor);
            canvas.drawRect(box, paint);
        }
    }
}
