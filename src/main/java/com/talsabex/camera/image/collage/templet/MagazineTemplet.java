/*
 * Parses the spec, fits every cell inside the page margins, then shrinks each cell to leave gaps.
 * createBackground gives a blank page of the matching shape.
 */
package com.talsabex.camera.image.collage.templet;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * A magazine page: its width/height ratio, its colour, and the cells of a collage spec set inside
 * the page's margins (a wide top margin for the title) with a gap between them.
 */
public class MagazineTemplet extends CollageTemplet {
    private static final float SIDE = 0.06f, BOTTOM = 0.08f, GAP = 0.02f;
    public final float ratio;
    public final int color;

    public MagazineTemplet(String spec, float ratio, int color, float top) {
        super(inset(parse(spec), top));
        this.ratio = ratio;
        this.color = color;
    }

    private static RectF[] inset(RectF[] cells, float top) {
        for (RectF c : cells) {
            // With top 0.2, the cell (0,0,1,0.5) becomes (0.06,0.2,0.94,0.56), and the gap inset
            // makes it (0.07,0.21,0.93,0.55).
            c.set(SIDE + c.left * (1 - 2 * SIDE), top + c.top * (1 - top - BOTTOM),
                    SIDE + c.right * (1 - 2 * SIDE), top + c.bottom * (1 - top - BOTTOM));
            c.inset(GAP / 2, GAP / 2);
        }
        return cells;
    }

    /** The page, width pixels wide, in the templet's colour. */
    public Bitmap createBackground(int width) {
        // Height is width divided by ratio: a width of 1080 at ratio 0.75 gives 1440.
        Bitmap page = Bitmap.createBitmap(width, Math.round(width / ratio), Bitmap.Config.ARGB_8888);
        page.eraseColor(color);
        return page;
    }
}
