/*
 * Draws a collage's cell grid in the central half of the view, using the config's rows, columns
 * and cell count. When drawCurrent is on and a manager is set, the manager's current index decides
 * which cells are filled.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talsabex.camera.camera.CollageConfig;
import com.talsabex.camera.camera.CollageManager;

/** Draws a collage layout as a grid; with drawCurrent, the cells already shot and the current one. */
public class CollageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CollageConfig collage = CollageConfig.DEFAULT;
    private CollageManager manager;
    private boolean drawCurrent;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCollage(CollageConfig collage, CollageManager manager) {
        this.collage = collage;
        this.manager = manager;
        invalidate();
    }

    public CollageConfig getCollage() {
        return collage;
    }

    public void setDrawCurrent(boolean drawCurrent) {
        this.drawCurrent = drawCurrent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A quarter of the width and of the height is left on each side, so the grid fills the
        // middle half each way.
        float inset = getWidth() / 4f;
        float left = inset, top = getHeight() / 4f;
        float w = getWidth() - 2 * inset, h = getHeight() - 2 * top;
        float cw = w / collage.getColumns(), ch = h / collage.getRows();
        // -1 when not highlighting, so no cell is filled.
        int current = drawCurrent && manager != null ? manager.getCurrentIndex() : -1;
        for (int i = 0; i < collage.getCellCount(); i++) {
            // Cells go row by row: with 2 columns, index 3 is column 1 of row 1.
            float x = left + (i % collage.getColumns()) * cw;
            float y = top + (i / collage.getColumns()) * ch;
            // Cells before the current one are filled translucent white and the current one amber;
            // every cell then gets a white outline.
            if (i <= current) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(i == current ? 0xFFFFC107 : 0x99FFFFFF);
                canvas.drawRect(x, y, x + cw, y + ch, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(x, y, x + cw, y + ch, paint);
        }
    }
}
