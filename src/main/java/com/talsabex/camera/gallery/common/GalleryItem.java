/*
 * Draws one grid cell: the image view's own thumbnail first, then a white play triangle when the
 * video flag is set, then a see-through fill and a solid frame when checked. GalleryTab sets both
 * flags from the cell's bean each time it binds the cell. Each setter stores its flag and calls
 * invalidate, so onDraw runs again with the new value.
 */
package com.talsabex.camera.gallery.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * One square cell of a gallery grid: the thumbnail, a play mark for a video, and a tint with a
 * frame when it is checked.
 */
public class GalleryItem extends ImageView {
    /**
     * One Paint is reused for every shape, so onDraw sets style and colour before each draw
     * instead of relying on what the last draw left.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private boolean video;

    public GalleryItem(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setVideo(boolean video) {
        this.video = video;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both makes the height follow the width: in a LinearLayout
        // slot 270 px wide the cell measures 270 by 270.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (video) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            Path play = new Path();
            // The triangle's corners are fractions of the cell, so on a 200 by 200 cell it runs
            // from (80, 70) to (130, 100) to (80, 130).
            play.moveTo(w * 0.4f, h * 0.35f);
            play.lineTo(w * 0.65f, h * 0.5f);
            play.lineTo(w * 0.4f, h * 0.65f);
            play.close();
            canvas.drawPath(play, paint);
        }
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            // The fill uses the frame's colour at partial alpha, so the thumbnail and any play
            // mark still show through it.
            paint.setColor(0x6600BCD4);
            canvas.drawRect(0, 0, w, h, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(2, w / 30f));
            paint.setColor(0xFF00BCD4);
            canvas.drawRect(0, 0, w, h, paint);
        }
    }
}
