/*
 * Tracks collage shooting state and joins shots into one grid picture. A layout is chosen with
 * select, which also clears progress. Each addShot draws the shot into the next cell of a bitmap
 * created from the first shot's size, and returns the full picture after the last cell, resetting
 * for the next collage. It also builds the row of layout thumbnails and rotates them with the
 * device.
 */
package com.talsabex.camera.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.talsabex.camera.ui.CollageView;
import com.talsabex.camera.utils.RotationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collage shooting: the chosen layout, the cells shot so far, and the joined picture. Each shot
 * fills the next cell (the controller crops it to the cell's ratio); when the last cell is shot the
 * cells are joined into one picture of the whole layout.
 */
public class CollageManager {
    private final Context context;
    private final List<View> listViews = new ArrayList<>();
    private CollageConfig current = CollageConfig.DEFAULT;
    /**
     * Width over height of the whole joined picture; the starting 0.75 is a 3:4 picture.
     */
    private float pictureRatio = 0.75f;
    private Bitmap joined;
    private int cellWidth;
    private int cellHeight;
    /**
     * Number of cells filled so far, and so also the index of the next cell.
     */
    private int captured;

    public CollageManager(Context context) {
        this.context = context;
    }

    public boolean isCollageMode() {
        return current.getId() != 0;
    }

    /** Width / height of one cell of the preview, the whole picture having the set ratio. */
    public float getAspectRatio(int orientation) {
        // A cell is the whole width over columns and the whole height over rows, so its ratio is
        // pictureRatio times rows over columns. For example 0.75 with 2 columns and 1 row gives
        // 0.375. The orientation argument is not read.
        return pictureRatio * current.getRows() / current.getColumns();
    }

    /** Sets the width / height ratio of the whole picture. */
    void setPictureRatio(float pictureRatio) {
        this.pictureRatio = pictureRatio;
    }

    public int getCapturedCount() {
        return captured;
    }

    /** The cell being shot next (0: none shot yet). */
    public int getCurrentIndex() {
        return captured;
    }

    public CollageConfig getCurrentCollage() {
        return current;
    }

    public void rotateViews(float fromDeg, int toDeg) {
        for (View v : listViews) {
            RotationUtils.rotate(v, fromDeg, toDeg);
        }
    }

    /** Adds one clickable CollageView per layout to the list. */
    public void fillCollageList(LinearLayout list, View.OnClickListener listener) {
        // A 56 dp square per thumbnail, turned into pixels with the screen density.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        for (CollageConfig config : CollageConfig.ALL) {
            CollageView view = new CollageView(context);
            view.setCollage(config, this);
            view.setOnClickListener(listener);
            list.addView(view, new LinearLayout.LayoutParams(size, size));
            listViews.add(view);
        }
    }

    void select(int id) {
        current = CollageConfig.byId(id);
        // Changing layout throws away any cells already shot.
        reset();
    }

    void reset() {
        captured = 0;
        joined = null;
    }

    /** Puts a shot into the next cell; returns the joined picture after the last cell, else null. */
    Bitmap addShot(Bitmap shot) {
        // The first shot fixes the cell size. Later shots of another size are scaled into that
        // cell by the target rectangle.
        if (joined == null) {
            cellWidth = shot.getWidth();
            cellHeight = shot.getHeight();
            joined = Bitmap.createBitmap(cellWidth * current.getColumns(), cellHeight * current.getRows(),
                    Bitmap.Config.ARGB_8888);
        }
        // Cells fill row by row. In a 2 by 2 grid of 400 by 300 shots, cells 0 to 3 start at
        // (0,0), (400,0), (0,300) and (400,300).
        int x = (captured % current.getColumns()) * cellWidth;
        int y = (captured / current.getColumns()) * cellHeight;
        new Canvas(joined).drawBitmap(shot, null, new Rect(x, y, x + cellWidth, y + cellHeight), null);
        captured++;
        if (captured < current.getCellCount()) {
            return null;
        }
        Bitmap result = joined;
        // The finished bitmap is held in result before reset drops the field, so the next shot
        // starts a new picture.
        reset();
        return result;
    }
}
