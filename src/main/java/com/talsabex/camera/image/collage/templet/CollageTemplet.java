/*
 * Turns a spec string into an array of fractional rectangles, one per cell, filled row by row or
 * column by column. Subclasses may build the array themselves through the protected constructor.
 */
package com.talsabex.camera.image.collage.templet;

import android.graphics.RectF;

/**
 * The cells of a collage, each as left, top, right, bottom fractions (0..1) of the collage.
 * A spec names rows or columns of equal cells: "r1,2" is a row of one cell above a row of two,
 * "c1,2" a column of one cell beside a column of two.
 */
public class CollageTemplet {
    /**
     * The array is final but its rectangles can change; MagazineTemplet rewrites them in place.
     */
    public final RectF[] cells;

    public CollageTemplet(String spec) {
        this(parse(spec));
    }

    protected CollageTemplet(RectF[] cells) {
        this.cells = cells;
    }

    public int getNumber() {
        return cells.length;
    }

    static RectF[] parse(String spec) {
        // Any first letter other than r means columns.
        boolean rows = spec.charAt(0) == 'r';
        String[] lines = spec.substring(1).split(",");
        int total = 0;
        for (String line : lines) {
            // A part that is not a number throws NumberFormatException.
            total += Integer.parseInt(line);
        }
        RectF[] cells = new RectF[total];
        int k = 0;
        for (int i = 0; i < lines.length; i++) {
            int count = Integer.parseInt(lines[i]);
            float a0 = i / (float) lines.length, a1 = (i + 1) / (float) lines.length;
            for (int j = 0; j < count; j++) {
                float b0 = j / (float) count, b1 = (j + 1) / (float) count;
                // For r1,2 this yields (0,0,1,0.5), then (0,0.5,0.5,1) and (0.5,0.5,1,1).
                cells[k++] = rows ? new RectF(b0, a0, b1, a1) : new RectF(a0, b0, a1, b1);
            }
        }
        return cells;
    }
}
