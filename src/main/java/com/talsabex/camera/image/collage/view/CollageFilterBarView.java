/*
 * Shows the app's filter list for one collage cell and computes the chosen filter in a task.
 * setVisibility with VISIBLE must come first, because it sets the source that every pick reads;
 * each new pick cancels the previous task before starting another. Every result goes both to
 * current and to the collage screen, so the bar's context must be a CollageActivity. destory
 * cancels the task and clears both bitmaps.
 */
package com.talsabex.camera.image.collage.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.image.collage.CollageActivity;
import com.talsabex.camera.image.edit.FilterAdapter;
import com.talsabex.camera.image.filter.FilterPresets;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.ui.HorizontalListView;

/**
 * The app's filters for one collage cell. Shown with the cell's source picture; a pick computes
 * the filter on the source's pixels in the background and shows the result in the cell (through
 * the collage screen) until the screen confirms (getCurrentBitmap) or cancels. The store entry
 * opens the filter store (request 1006); the filter picked there is applied when it returns.
 */
public class CollageFilterBarView extends FrameLayout {
    private final FilterAdapter adapter;
    private Bitmap source;
    private Bitmap current;
    private AsyncTask<Object, Void, Bitmap> task;

    public CollageFilterBarView(Context context) {
        this(context, null);
    }

    public CollageFilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The filter list is read here, and read again only when the store returns.
        adapter = new FilterAdapter(context, FilterPresets.getFilters(context), 1);
        HorizontalListView list = new HorizontalListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The store entry is a list item whose filter name equals FilterPresets.STORE;
                // tapping it clears its new mark and opens the store instead of applying a filter.
                if (FilterPresets.STORE.equals(adapter.getFilter(position).getName())) {
                    adapter.clearNewMark(view);
                    StoreNavigator.openFilterStore((Activity) getContext(), 1006, 1);
                } else {
                    selectFilter(position);
                }
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows or hides the bar; shown, it starts from source with no filter. */
    public void setVisibility(int visibility, Bitmap source) {
        setVisibility(visibility);
        // Hiding the bar keeps source and current, so getCurrentBitmap still returns the last
        // result after the bar is hidden.
        if (visibility == VISIBLE) {
            this.source = source;
            current = source;
            adapter.selectPosition(adapter.positionOf(FilterPresets.ORIGINAL));
        }
    }

    private void selectFilter(int position) {
        adapter.selectPosition(position);
        if (task != null) {
            task.cancel(false);
        }
        // When no filter object is produced, or there is no source yet, the source is shown
        // directly and no task is started.
        final GPUImageFilter filter = FilterPresets.newFilter(adapter.getFilter(position));
        if (filter == null || source == null) {
            showResult(source);
            return;
        }
        task = new AsyncTask<Object, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                // params[0] is the source bitmap passed to execute below.
                return filter.apply((Bitmap) params[0]);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                showResult(result);
            }
        };
        task.execute(source);
    }

    private void showResult(Bitmap result) {
        // current is what getCurrentBitmap returns, so the screen's confirm takes the most recent
        // result shown.
        current = result;
        ((CollageActivity) getContext()).setFilterBitmap(result);
    }

    /** The source with the picked filter (the source itself with none). */
    public Bitmap getCurrentBitmap() {
        return current;
    }

    public Bitmap getSourceBitmap() {
        return source;
    }

    /** The filter store's answer (extra "extra_name"): the list is read again and that filter applied. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloading first lets positionOf find filters that were added after the bar was built.
        adapter.setFilters(FilterPresets.getFilters(getContext()));
        // A null intent gives -1, and any position below 0 leaves the current pick and preview
        // unchanged.
        int position = data == null ? -1 : adapter.positionOf(data.getStringExtra("extra_name"));
        if (position >= 0) {
            selectFilter(position);
        }
    }

    public void destory() {
        if (task != null) {
            task.cancel(false);
        }
        // After this, a pick shows a null source until setVisibility shows the bar again with a
        // new source.
        source = null;
        current = null;
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Unlike the background bar, this passes on both theme colours.
        adapter.setThemeColors(primaryColor, emphasisColor);
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
