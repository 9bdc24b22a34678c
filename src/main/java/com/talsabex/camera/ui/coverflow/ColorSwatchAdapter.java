/*
 * Copies the colour map's keys into a list once, ignoring the int[] values, and serves them by
 * position. getView builds a fresh swatch at the size given by the sv_swatch_size dimension.
 */
package com.talsabex.camera.ui.coverflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mini.ygy.photo.four.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * The primary theme colours, in the map's order, as CircleReflectedColorViews.
 */
public class ColorSwatchAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Integer> colors;

    public ColorSwatchAdapter(Context context, Map<Integer, int[]> colorMap) {
        this.context = context;
        // The order is the key set's iteration order, which follows insertion only for maps that
        // keep it, such as LinkedHashMap.
        this.colors = new ArrayList<Integer>(colorMap.keySet());
    }

    public int getColorAt(int position) {
        return colors.get(position);
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no convertView reuse. CoverFlow asks for each view only once, when its adapter
        // is set.
        int size = context.getResources().getDimensionPixelSize(R.dimen.sv_swatch_size);
        return new CircleReflectedColorView(context, colors.get(position), size);
    }
}
