/*
 * Adapter for a filter list. Each row is built anew as a 56dp thumbnail above a single-line name;
 * the thumbnail is the filter's GPUImageFilter applied to one shared generated sample, cached by
 * filter name. Position 0 is the store entry whenever the store is not in the header: it shows a
 * fixed icon and a NEW suffix while FilterPresets reports a new filter. selected and accent decide
 * which row gets bold accent text and a translucent accent background. Every method that changes
 * rows, selection, mark or colour calls notifyDataSetChanged so the list redraws.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.filterstore.bean.FilterConstants;
import com.talsabex.camera.image.filter.FilterPresets;
import com.talsabex.camera.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The items of a filter list: each filter's effect on a small sample picture and its name; the
 * store entry (first, unless the store is in the list's header) with its "new" mark. The selected
 * item is framed in the theme's emphasis colour; tapping it again takes the picture.
 */
public class FilterAdapter extends BaseAdapter {
    /**
     * Static, so one sample picture is built lazily and shared by every adapter.
     */
    private static Bitmap sample;
    private final Context context;
    /**
     * Keyed by filter name, so filters with the same name share one thumbnail.
     */
    private final Map<String, Bitmap> thumbs = new HashMap<>();
    private ArrayList<FilterConstants> filters;
    private int selected;
    private boolean newMark;
    /**
     * The accent used until setThemeColors is called.
     */
    private int accent = 0xFFFFC107;

    /** mode: 1 in every caller; each list is drawn alike. */
    public FilterAdapter(Context context, ArrayList<FilterConstants> filters, int mode) {
        this.context = context;
        this.filters = filters;
        // With the store entry at position 0, the first real filter is at 1; otherwise it is at 0.
        this.selected = PrefUtils.isFilterStoreInHeader() ? 0 : 1;
        this.newMark = hasStoreEntry() && FilterPresets.hasNewFilter();
    }

    private boolean hasStoreEntry() {
        // The store entry is in the list exactly when it is not in the header.
        return !PrefUtils.isFilterStoreInHeader();
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public FilterConstants getFilter(int position) {
        return filters.get(position);
    }

    /** The position of the filter with this name, -1 when the list has none. */
    public int positionOf(String name) {
        // Linear search; the first filter with a matching name wins.
        for (int i = 0; i < getCount(); i++) {
            if (getFilter(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public void setFilters(ArrayList<FilterConstants> filters) {
        this.filters = filters;
        // The cache is cleared so that thumbnails are rebuilt for the new list.
        thumbs.clear();
        notifyDataSetChanged();
    }

    /** The list was opened. */
    public void onShow() {
        refreshNewMark();
    }

    /** The item whose tap takes the picture: the selected one. */
    public int getCaptureItemPosition() {
        return selected;
    }

    public void selectPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void selectPositionWithView(int position, View view) {
        selectPosition(position);
    }

    public boolean hasNewMark() {
        return newMark;
    }

    public void refreshNewMark() {
        // The mark is shown only when the list has a store entry and FilterPresets reports a new
        // filter.
        newMark = hasStoreEntry() && FilterPresets.hasNewFilter();
        notifyDataSetChanged();
    }

    /** The store entry was opened (its view may be null). */
    public void clearNewMark(View view) {
        // Clears the stored flag as well as the local mark, so later refreshNewMark calls keep it
        // off.
        FilterPresets.clearNewFilter();
        newMark = false;
        notifyDataSetChanged();
    }

    public void setThemeColors(int primary, int accent) {
        this.accent = accent;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 3 the thumbnail is 168 px square, and the row padding is 168 / 12 = 14 px.
        int size = (int) (56 * density);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(size / 12, size / 12, size / 12, size / 12);
        FilterConstants filter = filters.get(position);
        ImageView thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The store entry shows a fixed icon instead of a filter effect.
        if (position == 0 && hasStoreEntry()) {
            thumb.setImageResource(R.drawable.cam_filter_store);
        } else {
            thumb.setImageBitmap(thumbnail(filter));
        }
        item.addView(thumb, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        // Only the store entry ever carries the NEW suffix.
        name.setText(position == 0 && hasStoreEntry() && newMark ? filter.getName() + " NEW" : filter.getName());
        name.setTextColor(position == selected ? accent : Color.WHITE);
        name.setTextSize(12);
        name.setSingleLine();
        if (position == selected) {
            name.setTypeface(Typeface.DEFAULT_BOLD);
            // Masking keeps the accent's RGB and replaces its alpha with 0x66: the default
            // 0xFFFFC107 becomes 0x66FFC107, about 40% opaque.
            item.setBackgroundColor(accent & 0x66FFFFFF);
        }
        item.addView(name);
        return item;
    }

    private Bitmap thumbnail(FilterConstants filter) {
        Bitmap thumb = thumbs.get(filter.getName());
        if (thumb == null) {
            GPUImageFilter effect = FilterPresets.newFilter(filter);
            // A filter that FilterPresets cannot build shows the plain sample; the result is
            // cached either way.
            thumb = effect == null ? sample() : effect.apply(sample());
            thumbs.put(filter.getName(), thumb);
        }
        return thumb;
    }

    /** A small picture with every hue left to right and light to dark top to bottom. */
    private static Bitmap sample() {
        // Built on first use only: a 48 × 48 ARGB_8888 bitmap.
        if (sample == null) {
            int side = 48;
            int[] pixels = new int[side * side];
            float[] hsv = new float[3];
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Hue runs across the columns: column 12 gives 360 × 12 / 48 = 90 degrees.
                    hsv[0] = 360f * x / side;
                    hsv[1] = 0.7f;
                    // Brightness falls down the rows, from 1 at row 0 to 1 − 0.7 × 47 / 48, about
                    // 0.31, at row 47; saturation stays at 0.7.
                    hsv[2] = 1f - 0.7f * y / side;
                    pixels[y * side + x] = Color.HSVToColor(hsv);
                }
            }
            sample = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        }
        return sample;
    }
}
