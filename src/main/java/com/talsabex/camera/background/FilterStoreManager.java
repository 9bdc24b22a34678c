/*
 * Adds a store icon and a NEW label to a list header and keeps the label's visibility in step with
 * the new-filter flag in FilterPresets. Call attach first: until then the label does not exist, so
 * refreshing and recolouring do nothing and hasNewMark returns false.
 */
package com.talsabex.camera.background;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.image.filter.FilterPresets;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.ui.HorizontalListView;
import com.talsabex.camera.utils.DensityUtils;

/**
 * The store entry in the header of a filter list (when the store sits in the header rather than
 * in the list): a store button with its "new" mark.
 */
public class FilterStoreManager {
    private final CustomThemeActivity activity;
    private TextView newMark;

    /** type 1: the filter store. */
    public FilterStoreManager(CustomThemeActivity activity, int type) {
        this.activity = activity;
    }

    /** Fills the header with the store entry; a tap on it calls onStoreClick. */
    public void attach(RelativeLayout header, HorizontalListView list, View.OnClickListener onStoreClick) {
        // The icon is a 56 dp square, converted to pixels for the layout params.
        int size = DensityUtils.dpToPx(activity, 56);
        ImageView store = new ImageView(activity);
        store.setImageResource(R.drawable.cam_filter_store);
        header.addView(store, new RelativeLayout.LayoutParams(size, size));
        newMark = new TextView(activity);
        newMark.setText("NEW");
        newMark.setTextColor(activity.getEmphasisColor());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        header.addView(newMark, params);
        // The whole header takes the click, not just the icon.
        header.setOnClickListener(onStoreClick);
        refreshNewMark();
    }

    public void clearNewMark() {
        // The stored flag is cleared before the refresh, so the refresh reads the cleared value.
        FilterPresets.clearNewFilter();
        refreshNewMark();
    }

    public boolean hasNewMark() {
        return newMark != null && newMark.getVisibility() == View.VISIBLE;
    }

    public void refreshNewMark() {
        if (newMark != null) {
            newMark.setVisibility(FilterPresets.hasNewFilter() ? View.VISIBLE : View.GONE);
        }
    }

    public void setThemeColors(int primary, int accent) {
        if (newMark != null) {
            // Only the accent colour is applied, and it replaces the emphasis colour set in
            // attach.
            newMark.setTextColor(accent);
        }
    }
}
