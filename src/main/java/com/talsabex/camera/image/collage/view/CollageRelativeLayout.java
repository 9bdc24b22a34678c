/*
 * Keeps a list of source bitmaps and one CollagePathView per templet cell; each cell points into
 * the sources by index and is positioned by hand rather than by RelativeLayout rules. Every
 * setting that changes geometry (templet, ratio, spacing, rounding) re-runs layoutCells, which
 * computes each cell's box from the current size and then redraws. Touch handling follows one
 * touched cell from down to up: a tap selects it, a long-press timer starts a drag through the
 * host's cover, and the drop swaps the two cells' source index, orientation and preview. Edits
 * that act on a selection all use the selected field.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.talsabex.camera.image.collage.CollageCoverCallback;
import com.talsabex.camera.image.collage.templet.CollageTemplet;
import com.talsabex.camera.image.collage.util.CollageConfig;
import com.talsabex.camera.image.collage.util.CollageRatio;
import com.talsabex.camera.utils.ViewBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The classic collage: the largest box of the chosen ratio, centred in the view, split into the
 * templet's cells, with spacing (distance progress 0..100) between them and round corners (round
 * progress 0..100). A tap selects a cell and asks the host for the pop menu; a long press lifts the
 * cell into the host's floating cover, and dropping it on another cell swaps their pictures.
 * Rotate, flip, replace and the filter preview act on the selected cell. The host is the
 * CollageCoverCallback that is the view's context.
 */
public class CollageRelativeLayout extends RelativeLayout {
    /** Every cell shows the one source, mirrored by its place (the editor's mirror tool). */
    public static final int MODE_MIRROR = 1;

    /**
     * Index i matches templet.cells[i]; layoutCells and initCell rely on this order.
     */
    protected final ArrayList<CollagePathView> cells = new ArrayList<>();
    /**
     * setSourceBitmaps(ArrayList) keeps the caller's list object itself, so replaceSource writes
     * into that list.
     */
    private List<Bitmap> sources = new ArrayList<>();
    private CollageTemplet templet;
    protected float ratio = 1f;
    private int distanceProgress;
    private int roundProgress;
    private Drawable background;
    private int mode;
    private boolean shareOperation;
    private boolean filterMode;
    /**
     * Target of rotate, flip, replace and the filter preview; when it is null, those calls do
     * nothing or return -1.
     */
    private CollagePathView selected;
    /**
     * The cell under the current gesture; it is cleared when the finger strays past the touch slop
     * before the long press fires, and when the gesture ends.
     */
    private CollagePathView touched;
    private boolean dragging;
    private float downX, downY;
    private int frameColor = 0xFFE91E63;
    private final int touchSlop;
    /**
     * Posted on each accepted down and removed on a move past the slop, on up and on cancel, so
     * startDrag runs only for a press held still for the long-press timeout.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public CollageRelativeLayout(Context context) {
        this(context, null);
    }

    public CollageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- sources, templet, settings ----

    public void setSourceBitmaps(ArrayList<Bitmap> bitmaps) {
        setSources(bitmaps);
    }

    /** One picture for every cell (the editor's mirror tool). */
    public void setSourceBitmaps(Bitmap bitmap) {
        ArrayList<Bitmap> list = new ArrayList<>();
        list.add(bitmap);
        setSources(list);
    }

    private void setSources(List<Bitmap> bitmaps) {
        // Cells are re-pointed only when the count changes; with the same count, each cell keeps
        // its index, orientation and preview and shows the new bitmap at that index.
        boolean sameCount = bitmaps.size() == sources.size();
        sources = bitmaps;
        if (!sameCount) {
            for (int i = 0; i < cells.size(); i++) {
                initCell(cells.get(i), i);
            }
        }
        invalidateCollage();
    }

    /**
     * An out-of-range index gives null, so the cell draws nothing instead of throwing.
     */
    Bitmap sourceAt(int index) {
        return index >= 0 && index < sources.size() ? sources.get(index) : null;
    }

    /** Cells that stay keep their pictures; new cells take the next sources in turn. */
    public void setTemplet(CollageTemplet templet) {
        this.templet = templet;
        int n = templet.cells.length;
        // Surplus cells are dropped from the end, so cell i keeps source i; a removed cell that
        // was selected is unselected, so edits cannot reach a detached view.
        while (cells.size() > n) {
            CollagePathView cell = cells.remove(cells.size() - 1);
            removeView(cell);
            if (cell == selected) {
                selected = null;
            }
        }
        // New cells take their source index modulo the source count: with 3 sources, a templet
        // growing to 5 cells gives cells 3 and 4 the sources 0 and 1.
        while (cells.size() < n) {
            CollagePathView cell = createCell();
            initCell(cell, cells.size());
            cells.add(cell);
            addView(cell);
        }
        // In mirror mode every cell is initialised again, because its flip depends on its place in
        // the new templet; this also resets any turns and previews.
        if (mode == MODE_MIRROR) {
            for (int i = 0; i < n; i++) {
                initCell(cells.get(i), i);
            }
        }
        layoutCells();
    }

    public int getTempletNumber() {
        // Before a templet is set, the number of sources is returned instead.
        return templet != null ? templet.getNumber() : sources.size();
    }

    private void initCell(CollagePathView cell, int index) {
        // sourceIndex wraps round the sources; an empty list gives 0, for which sourceAt returns
        // null.
        cell.sourceIndex = sources.isEmpty() ? 0 : index % sources.size();
        cell.orientation = new Matrix();
        cell.preview = null;
        cell.frameColor = frameColor;
        if (mode == MODE_MIRROR && templet != null && index < templet.cells.length) {
            RectF place = templet.cells[index];
            // A cell whose place does not start at the left edge is mirrored horizontally, and one
            // that does not start at the top is mirrored vertically: in a 2x2 grid the cell at
            // (0.5, 0.5) is flipped both ways.
            cell.orientation.postScale(place.left > 0 ? -1 : 1, place.top > 0 ? -1 : 1);
        }
    }

    /**
     * Subclasses can return their own cell type; every cell is created through this method.
     */
    protected CollagePathView createCell() {
        return new CollagePathView(getContext());
    }

    public void setType(CollageRatio.Type type) {
        ratio = type.value;
        layoutCells();
    }

    public void setType(CollageConfig.CollageRatio type) {
        setType(type.toType());
    }

    public void setMode(int mode) {
        // Takes effect only for cells set up afterwards, by the next setTemplet or by a change in
        // the source count.
        this.mode = mode;
    }

    /** true: all cells share the one picture and take no taps or drags. */
    public void setShareOperation(boolean shareOperation) {
        // Read only on touch down, so changing it does not end a gesture already under way.
        this.shareOperation = shareOperation;
    }

    public void setDistanceProgress(int progress) {
        distanceProgress = progress;
        layoutCells();
    }

    public int getDistanceProgress() {
        return distanceProgress;
    }

    public void setRoundProgress(int progress) {
        roundProgress = progress;
        layoutCells();
    }

    public int getRoundProgress() {
        return roundProgress;
    }

    public void setBgDrawable(Drawable drawable) {
        background = drawable;
        invalidate();
    }

    public void setBgResource(int resId) {
        setBgDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        frameColor = emphasisColor;
        for (CollagePathView cell : cells) {
            cell.frameColor = emphasisColor;
        }
        invalidateCollage();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    public void invalidateCollage() {
        invalidate();
        for (CollagePathView cell : cells) {
            cell.invalidate();
        }
    }

    public void destory() {
        removeCallbacks(longPress);
        removeAllViews();
        cells.clear();
        sources = new ArrayList<>();
        templet = null;
        selected = null;
    }

    // ---- geometry and drawing ----

    /** The collage's box in this view: the largest of the ratio, centred. */
    RectF getAreaRect() {
        float w = getWidth(), h = getHeight();
        // Fits the ratio inside the view: in a 1000x800 view at 16:9, aw is min(1000, 1422) = 1000
        // and ah is 562.5, centred with 118.75 above and below.
        float aw = Math.min(w, h * ratio), ah = aw / ratio;
        return new RectF((w - aw) / 2, (h - ah) / 2, (w + aw) / 2, (h + ah) / 2);
    }

    protected float getGap(RectF area) {
        // Spacing reaches a tenth of the box's shorter side at progress 100: a 1000x562.5 box at
        // progress 50 gives a gap of 28.125.
        return distanceProgress / 100f * Math.min(area.width(), area.height()) / 10f;
    }

    protected float getRadius(RectF cell) {
        // Progress 100 gives a radius of half the shorter side, which fully rounds that side: a
        // 200x100 cell at progress 100 has a radius of 50.
        return roundProgress / 100f * Math.min(cell.width(), cell.height()) / 2f;
    }

    private RectF getCellRect(int index, RectF area) {
        RectF place = templet.cells[index];
        float gap = getGap(area);
        RectF inner = new RectF(area);
        // Insetting the area by half a gap, and then each cell by another half gap, leaves a full
        // gap between neighbouring cells and along the outer edge.
        inner.inset(gap / 2, gap / 2);
        RectF rect = new RectF(inner.left + place.left * inner.width(), inner.top + place.top * inner.height(),
                inner.left + place.right * inner.width(), inner.top + place.bottom * inner.height());
        rect.inset(gap / 2, gap / 2);
        return rect;
    }

    private void layoutCells() {
        if (templet != null) {
            RectF area = getAreaRect();
            for (int i = 0; i < cells.size(); i++) {
                RectF rect = getCellRect(i, area);
                CollagePathView cell = cells.get(i);
                cell.radius = getRadius(rect);
                Rect r = new Rect();
                // The float box is rounded to whole pixels before measure and layout, so
                // neighbouring cells can differ by a pixel.
                rect.round(r);
                // Cells are measured and laid out directly here, because onMeasure does not
                // measure the children.
                cell.measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
                cell.layout(r.left, r.top, r.right, r.bottom);
            }
        }
        invalidateCollage();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers and ignores the children, whose sizes come only from
        // layoutCells.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutCells();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background fills only the collage box, beneath the cells, and is skipped until a
        // templet exists.
        if (templet != null) {
            drawBackground(canvas, getAreaRect());
        }
        super.dispatchDraw(canvas);
    }

    protected void drawBackground(Canvas canvas, RectF area) {
        if (background == null) {
            Paint paint = new Paint();
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(area, paint);
        } else {
            Rect bounds = new Rect();
            area.round(bounds);
            background.setBounds(bounds);
            background.draw(canvas);
        }
    }

    /** The collage as a new bitmap of the collage box's size, or null before it has a size. */
    public Bitmap getCollageBitmap() {
        if (templet == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // Laying out again first makes the cells match the current size and settings before they
        // are drawn off screen.
        layoutCells();
        RectF area = getAreaRect();
        Bitmap result = Bitmap.createBitmap(Math.round(area.width()), Math.round(area.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifting by the box's top-left corner makes the cell positions, which are in view
        // coordinates, land relative to the bitmap's own origin.
        canvas.translate(-area.left, -area.top);
        drawBackground(canvas, area);
        for (CollagePathView cell : cells) {
            canvas.save();
            canvas.translate(cell.getLeft(), cell.getTop());
            // drawContent leaves out the selection frame, the drop frame and the dimming, so the
            // export holds only the pictures.
            cell.drawContent(canvas, cell.getWidth(), cell.getHeight());
            canvas.restore();
        }
        return result;
    }

    /** This view's box in window coordinates. */
    public RectF getViewRect() {
        return ViewBounds.getRect(this);
    }

    /** A new box around all cells, in this view's coordinates. */
    public RectF getAllChildRect() {
        // With no cells, the collage box is returned instead of null.
        if (cells.isEmpty()) {
            return getAreaRect();
        }
        RectF all = null;
        for (CollagePathView cell : cells) {
            RectF r = new RectF(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
            if (all == null) {
                all = r;
            } else {
                all.union(r);
            }
        }
        return all;
    }

    // ---- the selected cell ----

    public void cancelSelectEdit() {
        if (selected != null) {
            // Cancelling a filter drops its preview and leaves the cell's source as it was.
            selected.preview = null;
        }
        select(null);
    }

    private void select(CollagePathView cell) {
        selected = cell;
        for (CollagePathView c : cells) {
            c.selected = c == cell;
        }
        invalidateCollage();
    }

    public boolean isInFilterMode() {
        return filterMode;
    }

    public void setFilterMode(boolean filterMode) {
        this.filterMode = filterMode;
    }

    public Bitmap getCurrentSourceBitmap() {
        return selected != null ? selected.getSourceBitmap() : null;
    }

    /** Shows bitmap in the selected cell in place of its source, until a change or cancel. */
    public void setFilterBitmap(Bitmap bitmap) {
        if (selected != null) {
            // Passing the source itself clears the preview, so choosing no filter needs no
            // separate call.
            selected.preview = bitmap == selected.getSourceBitmap() ? null : bitmap;
            selected.invalidate();
        }
    }

    public void rotation(int degrees) {
        if (selected != null) {
            selected.rotate(degrees);
        }
    }

    public void flip(boolean horizontal) {
        if (selected != null) {
            selected.flip(horizontal);
        }
    }

    /** Puts bitmap in place of the selected cell's source; returns that source's index, or -1. */
    public int changeBitmap(Bitmap bitmap) {
        if (selected == null) {
            return -1;
        }
        // Every cell that points at this source index changes, not only the selected one, because
        // they share the entry.
        return replaceSource(selected.sourceIndex, bitmap);
    }

    /** Puts newBitmap in place of the source oldBitmap; returns its index, or -1. */
    public int changeBitmap(Bitmap oldBitmap, Bitmap newBitmap) {
        for (int i = 0; i < sources.size(); i++) {
            // Matches by identity, not equals, so only the same bitmap object is found; if that
            // object appears twice, the first match wins.
            if (sources.get(i) == oldBitmap) {
                return replaceSource(i, newBitmap);
            }
        }
        return -1;
    }

    private int replaceSource(int index, Bitmap bitmap) {
        if (index < 0 || index >= sources.size()) {
            return -1;
        }
        sources.set(index, bitmap);
        for (CollagePathView cell : cells) {
            if (cell.sourceIndex == index) {
                // Previews of the old picture are dropped so the new one shows; orientation is
                // kept.
                cell.preview = null;
            }
        }
        invalidateCollage();
        return index;
    }

    // ---- touch: tap for the pop menu, long press and drag to swap ----

    private CollageCoverCallback host() {
        // Without such a context, touches still select and swap cells, but no menu or cover
        // appears.
        return getContext() instanceof CollageCoverCallback ? (CollageCoverCallback) getContext() : null;
    }

    private CollagePathView cellAt(float x, float y) {
        for (CollagePathView cell : cells) {
            // Right and bottom edges are excluded, so a point on a shared border belongs to one
            // cell only; the first match in list order wins.
            if (x >= cell.getLeft() && x < cell.getRight() && y >= cell.getTop() && y < cell.getBottom()) {
                return cell;
            }
        }
        return null;
    }

    protected void onCellTapped(CollageCoverCallback host, CollagePathView cell) {
        host.showPopView(cell);
    }

    protected void onCellLifted(CollageCoverCallback host, CollagePathView cell, float x, float y) {
        host.showCollageCover(cell, null, x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // In filter mode or share mode, or outside every cell, the down is refused, so no
                // later events of that gesture arrive.
                touched = filterMode || shareOperation ? null : cellAt(x, y);
                if (touched == null) {
                    return false;
                }
                downX = x;
                downY = y;
                dragging = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (host() != null) {
                        host().moveCollageCover(x, y);
                    }
                    CollagePathView target = cellAt(x, y);
                    for (CollagePathView cell : cells) {
                        // Only a cell other than the lifted one is framed as the drop target;
                        // every cell is redrawn, so the previous target loses its frame.
                        cell.dropTarget = cell == target && cell != touched;
                        cell.invalidate();
                    }
                } else if (touched != null && Math.hypot(x - downX, y - downY) > touchSlop) {
                    removeCallbacks(longPress);
                    touched = null;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (dragging) {
                    // A cancelled gesture passes no target, so the cover closes with no swap.
                    endDrag(up ? cellAt(x, y) : null);
                } else if (touched != null && up) {
                    select(touched);
                    if (host() != null) {
                        onCellTapped(host(), touched);
                    }
                }
                touched = null;
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        // touched is null when the timer fires if the finger strayed or the gesture has already
        // ended.
        if (touched == null) {
            return;
        }
        dragging = true;
        touched.inChange = true;
        touched.invalidate();
        if (host() != null) {
            // The cover is lifted from the original down point, not from the finger's current
            // position.
            onCellLifted(host(), touched, downX, downY);
        }
    }

    private void endDrag(CollagePathView target) {
        dragging = false;
        boolean swap = target != null && target != touched;
        if (swap) {
            // The whole look of the two cells moves with the swap (source index, turns and flips,
            // and any preview), while the cells' boxes stay where they are.
            int index = touched.sourceIndex;
            Matrix orientation = touched.orientation;
            Bitmap preview = touched.preview;
            touched.sourceIndex = target.sourceIndex;
            touched.orientation = target.orientation;
            touched.preview = target.preview;
            target.sourceIndex = index;
            target.orientation = orientation;
            target.preview = preview;
        }
        if (host() != null) {
            if (swap) {
                host().closeCollageCoverAndChangBitmap();
            } else {
                host().closeCollageCover();
            }
        }
        // Clears the dimming and the drop frames on all cells, whichever way the drag ended.
        setAllViewNotInChange();
    }

    public void setAllViewNotInChange() {
        for (CollagePathView cell : cells) {
            cell.inChange = false;
            cell.dropTarget = false;
        }
        invalidateCollage();
    }
}
