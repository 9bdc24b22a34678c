/*
 * Specialises the classic collage layout for magazine templets. setRatioAnTempletAndBg stores the
 * page ratio and background bitmap, then hands the templet to the base layout. The overridden
 * hooks build every cell as a MagazineChildRectfView, remove spacing and corner rounding, and
 * paint the background bitmap under the cells when there is one. The cell hooks cast each cell to
 * the magazine type before passing it to the host.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.talsabex.camera.image.collage.CollageCoverCallback;
import com.talsabex.camera.image.collage.templet.MagazineTemplet;

/**
 * The magazine collage: a page of the templet's ratio with the templet's background, the pictures
 * in its cells (no spacing or round corners). Taps and drags work as in the classic layout and
 * reach the host with the magazine cell.
 */
public class MagazineCollageRelativeLayout extends CollageRelativeLayout {
    private Bitmap page;
    private final Paint pagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public MagazineCollageRelativeLayout(Context context) {
        this(context, null);
    }

    public MagazineCollageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the templet at position (of the templet list) on its background page. */
    public void setRatioAnTempletAndBg(float sizeRatio, int position, MagazineTemplet templet, Bitmap background) {
        // The ratio and page are stored before setTemplet, so both are in place whenever
        // setTemplet runs.
        ratio = sizeRatio;
        page = background;
        setTemplet(templet);
    }

    @Override
    protected CollagePathView createCell() {
        return new MagazineChildRectfView(getContext());
    }

    @Override
    protected float getGap(RectF area) {
        return 0;
    }

    @Override
    protected float getRadius(RectF cell) {
        return 0;
    }

    @Override
    protected void drawBackground(Canvas canvas, RectF area) {
        // With no page bitmap, the base layout's own background is drawn instead.
        if (page == null) {
            super.drawBackground(canvas, area);
        } else {
            // A null source rectangle stretches the whole bitmap over the area. The page is built
            // at the templet's ratio, so it fits the area without a visible stretch.
            canvas.drawBitmap(page, null, area, pagePaint);
        }
    }

    @Override
    protected void onCellTapped(CollageCoverCallback host, CollagePathView cell) {
        // This cast holds only while every cell comes from createCell above.
        host.showPopView((MagazineChildRectfView) cell);
    }

    @Override
    protected void onCellLifted(CollageCoverCallback host, CollagePathView cell, float x, float y) {
        host.showCollageCover(null, (MagazineChildRectfView) cell, x, y);
    }
}
