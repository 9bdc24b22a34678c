/*
 * Paints, in one onDraw pass, a dim layer over its whole area with an optional clear rectangle,
 * then an optional drawable and a line of white text on top. Each setter stores its part and
 * requests a redraw. The tap handler hides the view and calls onDismissed, while the overridden
 * setVisibility calls onShown.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.talsabex.camera.utils.ViewBounds;

/**
 * A guide over a page: a dim layer with a clear hole over the view it points at, a line of text
 * and an arrow. Positions are given in ViewBounds' frame, the y of text and arrow being their
 * bottom edge; x -1 centres the text. A tap hides it and tells the listener.
 */
public class TipCoverView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path layer = new Path();
    private TipVisibilityListener listener;
    private RectF hole;
    private int bgColor;
    private String text;
    private float textX;
    private float textY;
    private Drawable drawable;
    private float drawableX;
    private float drawableY;

    public TipCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
    }

    public void setVisibleListener(TipVisibilityListener listener) {
        this.listener = listener;
    }

    public void setTransparentRect(RectF rect) {
        hole = rect;
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setText(int strRes, float x, float y) {
        text = getResources().getString(strRes);
        textX = x;
        textY = y;
        invalidate();
    }

    public void setDrawable(Drawable drawable, float x, float y) {
        this.drawable = drawable;
        drawableX = x;
        drawableY = y;
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // onShown fires on every call with VISIBLE, even when the view is already visible. The tap
        // handler's GONE call passes through here without notifying.
        if (visibility == VISIBLE && listener != null) {
            listener.onShown();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shifting the canvas by the view's own position makes hole, text and drawable
        // coordinates, which are given in ViewBounds' frame, land in the right place.
        RectF self = ViewBounds.rectOf(this);
        canvas.translate(-self.left, -self.top);
        layer.reset();
        // With even-odd filling, the area inside both the view rectangle and the hole is covered
        // twice and so left unpainted. The directions of the rectangles do not matter.
        layer.setFillType(Path.FillType.EVEN_ODD);
        layer.addRect(self, Path.Direction.CW);
        if (hole != null) {
            layer.addRect(hole, Path.Direction.CW);
        }
        paint.setColor(bgColor);
        canvas.drawPath(layer, paint);
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // The drawable keeps its intrinsic size, with its bottom-left corner at the given
            // point: at (40, 300), a 24×24 icon spans x 40–64 and y 276–300.
            drawable.setBounds((int) drawableX, (int) drawableY - h, (int) drawableX + w, (int) drawableY);
            drawable.draw(canvas);
        }
        if (text != null) {
            paint.setColor(0xFFFFFFFF);
            paint.setTextAlign(textX < 0 ? Paint.Align.CENTER : Paint.Align.LEFT);
            // Any negative x centres the text on the view. The baseline is raised by the descent
            // so that the lowest parts of the glyphs end at textY.
            canvas.drawText(text, textX < 0 ? self.centerX() : textX, textY - paint.descent(), paint);
        }
    }
}
