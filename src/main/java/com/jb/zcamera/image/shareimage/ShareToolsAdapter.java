/*
 * Shows a list of ItemData as ShareImageItem cells, reusing a recycled cell when the grid passes
 * one and binding it to the item at that position.
 */
package com.jb.zcamera.image.shareimage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** A grid of share targets, one ShareImageItem each. */
public class ShareToolsAdapter extends BaseAdapter {
    private final Context context;
    private List<ShareImageItem.ItemData> tools;

    public ShareToolsAdapter(Context context, List<ShareImageItem.ItemData> tools) {
        this.context = context;
        this.tools = tools;
    }

    /**
     * Only replaces the list; the grid sees it on its next call to getCount or getView.
     */
    public void setData(List<ShareImageItem.ItemData> tools) {
        this.tools = tools;
    }

    @Override
    public int getCount() {
        return tools.size();
    }

    @Override
    public ShareImageItem.ItemData getItem(int position) {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ShareImageItem item = view instanceof ShareImageItem ? (ShareImageItem) view : new ShareImageItem(context);
        item.setItemData(tools.get(position));
        return item;
    }
}
