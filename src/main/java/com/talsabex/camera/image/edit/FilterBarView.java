/*
 * Shows the filter list in a fixed-height horizontal strip and turns a pick into a GPU filter that
 * goes to the host activity. The picked position and the strength are the shared state: select
 * sets both, the slider changes the strength, and every path builds a fresh filter through
 * newCurrentFilter before handing it over. Pressing the picture hands the host null, and lifting
 * hands it the rebuilt filter. When the store returns, the list is read again and the picked
 * filter is found again by its name, because positions may shift.
 */
package com.talsabex.camera.image.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.jb.zcamera.imagefilter.filter.GPUImageColorMatrixFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageLookupFilter;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.image.filter.FilterPresets;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.ui.HorizontalListView;

/**
 * The editor's filter tab: the app's filters over the picture. A pick shows the picture through
 * the filter (on the host's preview) and the inside bar's strength slider (0-100); holding the
 * picture shows it without the filter. The store entry opens the filter store (request 1006); the
 * filter picked there is applied when it returns.
 */
public class FilterBarView extends FrameLayout {
    /**
     * Built from FilterPresets.getFilters, so its positions are that list's positions, including
     * the store entry when it is in the list.
     */
    private final FilterAdapter adapter;
    private Bitmap baseBitmap;
    /**
     * Position in the adapter of the picked filter. -1 means none, which getCurrentFilterName
     * reports as Original.
     */
    private int current = -1;
    /**
     * Strength from 0 to 100. newCurrentFilter divides it by 100, so 100 gives intensity 1.0 and
     * 40 gives 0.4.
     */
    private int strength = 100;

    public FilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new FilterAdapter(context, FilterPresets.getFilters(context), 1);
        HorizontalListView list = new HorizontalListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The store entry is told apart by its name, not its position, because its
                // position depends on whether the store sits in the header.
                if (FilterPresets.STORE.equals(adapter.getFilter(position).getName())) {
                    adapter.clearNewMark(view);
                    // The context must be an Activity, since the store is opened for a result.
                    StoreNavigator.openFilterStoreFrom((Activity) getContext(), 1006, 1, StoreNavigator.Entrance.IMAGE_EDIT);
                } else {
                    select(position);
                }
            }
        });
        // 84 dp in pixels: at density 2.0 the strip is 168 px high.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (84 * getResources().getDisplayMetrics().density)));
    }

    private AbsMediaEditActivity host() {
        return (AbsMediaEditActivity) getContext();
    }

    /**
     * Each pick starts at full strength. A filter that builds to null (Original, or a downloaded
     * file that cannot be read) gets the plain bottom bar instead of the slider.
     */
    private void select(int position) {
        current = position;
        strength = 100;
        adapter.selectPosition(position);
        GPUImageFilter filter = newCurrentFilter();
        host().applyFilter(filter);
        if (filter != null) {
            host().showInsideBottomBarWithProgress(strength, host().getEmphasisColor());
        } else {
            host().showBottomBar(true, 1);
        }
    }

    public String getCurrentFilterName() {
        return current < 0 ? FilterPresets.ORIGINAL : adapter.getFilter(current).getName();
    }

    /** A new instance of the picked filter at the current strength; null for none. */
    public GPUImageFilter newCurrentFilter() {
        // Built anew from the list item on each call. Filter types other than the two below are
        // returned without a strength set.
        GPUImageFilter filter = current < 0 ? null : FilterPresets.newFilter(adapter.getFilter(current));
        if (filter instanceof GPUImageColorMatrixFilter) {
            ((GPUImageColorMatrixFilter) filter).setIntensity(strength / 100f);
        } else if (filter instanceof GPUImageLookupFilter) {
            ((GPUImageLookupFilter) filter).setIntensity(strength / 100f);
        }
        return filter;
    }

    /**
     * Called with the slider's value. The filter is rebuilt, not changed in place.
     */
    public void onProgressChange(int progress) {
        strength = progress;
        host().applyFilter(newCurrentFilter());
    }

    /** Pressing the picture shows it without the filter; lifting shows the filter again. */
    public void dealOnTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            host().applyFilter(null);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            host().applyFilter(newCurrentFilter());
        }
    }

    public void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    /** No filter. */
    public void reset() {
        current = -1;
        strength = 100;
        // The list highlights Original while current stays -1.
        adapter.selectPosition(adapter.positionOf(FilterPresets.ORIGINAL));
        host().applyFilter(null);
    }

    /** The store's answer with a filter name: the list is read again and that filter applied. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onRefreshActivityResult(requestCode, resultCode, data);
        // The refresh runs first so that a filter just downloaded is already in the list. A name
        // that is not found (a negative position) leaves the refreshed state untouched.
        int position = adapter.positionOf(data.getStringExtra("extra_name"));
        if (position >= 0) {
            select(position);
        }
    }

    /** Filters may have been downloaded or removed in the store: the list is read again. */
    public void onRefreshActivityResult(int requestCode, int resultCode, Intent data) {
        // The name is read before the list is replaced, because current indexes the old list.
        String name = getCurrentFilterName();
        adapter.setFilters(FilterPresets.getFilters(getContext()));
        // With no pick, -1 is kept instead of looking up Original, so no filter becomes applied. A
        // picked filter is found again by its name in the new list.
        current = current < 0 ? -1 : adapter.positionOf(name);
        adapter.selectPosition(current < 0 ? adapter.positionOf(FilterPresets.ORIGINAL) : current);
    }

    public void onDestory() {
        // Only the bitmap reference is dropped; the picked filter and the strength stay.
        baseBitmap = null;
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        setBackgroundDrawable(host().getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        adapter.setThemeColors(primaryColor, emphasisColor);
    }
}
