/*
 * Feeds a fixed copy of the items to a list as square views of one pixel size, marking the item at
 * selectedIndex as checked. The binder fills each view from its item, and the selection and frame
 * colour stored here are applied on every getView.
 */
package com.talsabex.camera.image.collage.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a collage bar's list, each shown as a square CollageItemView that the binder fills.
 */
public class CollageListAdapter extends BaseAdapter {
    public interface Binder {
        void bind(CollageItemView view, Object item);
    }

    @SuppressWarnings("rawtypes")
    public final List items;
    private final Binder binder;
    private final int size;
    private int selectedIndex = -1;
    private int checkedColor = 0xFFE91E63;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public CollageListAdapter(List items, int sizePx, Binder binder) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        this.items = new ArrayList(items);
        this.size = sizePx;
        this.binder = binder;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setCheckedColor(int color) {
        checkedColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is made for every position and convertView is ignored, so no state from an
        // old item can carry over.
        CollageItemView view = new CollageItemView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.checked = position == selectedIndex;
        view.checkedColor = checkedColor;
        binder.bind(view, items.get(position));
        return view;
    }
}
