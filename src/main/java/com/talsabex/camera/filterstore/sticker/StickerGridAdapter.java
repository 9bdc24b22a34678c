/*
 * Adapts one StickerData's gif URLs to grid cells. Each cell is a fixed-size GifImageView that
 * GifCache fills with the URL's animation. Every cell the adapter creates is kept, so release can
 * stop the animations. isLocal looks the pack up in ShareDataStore to tell whether it is
 * installed.
 */
package com.talsabex.camera.filterstore.sticker;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.jb.gosms.gif.GifImageView;
import com.talsabex.camera.extra.util.ShareDataStore;
import com.talsabex.camera.filterstore.cache.GifCache;

import java.util.ArrayList;

/** The animated stickers of a pack, each playing in a cell of the given size. */
public class StickerGridAdapter extends BaseAdapter {
    private final Activity activity;
    private final StickerData sticker;
    private final int width, height;
    private final ArrayList<GifImageView> cells = new ArrayList<GifImageView>();

    public StickerGridAdapter(Activity activity, StickerData sticker, int width, int height) {
        this.activity = activity;
        this.sticker = sticker;
        this.width = width;
        this.height = height;
    }

    /** Whether the pack is installed on the device. */
    public boolean isLocal() {
        return getLocalPath() != null;
    }

    /** The installed pack's folder, or null. */
    public String getLocalPath() {
        ShareDataStore.Entry entry = ShareDataStore.getInstance().find(sticker.getPackageName(), ShareDataStore.TYPE_STICKER);
        return entry != null ? entry.getPath() : null;
    }

    @Override
    public int getCount() {
        // Needs gifs to be set; there is one cell per gif URL.
        return sticker.getGifs().length;
    }

    @Override
    public String getItem(int position) {
        return sticker.getGifs()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GifImageView cell = (GifImageView) view;
        if (cell == null) {
            cell = new GifImageView(activity);
            // AbsListView params, which the grid expects of its children, fix each cell at the
            // given size.
            cell.setLayoutParams(new AbsListView.LayoutParams(width, height));
            // Only new cells are added, and a recycled cell is already in the list, so each cell
            // appears once.
            cells.add(cell);
        }
        // The tag is set on every bind, so a recycled cell names its new gif before GifCache is
        // asked for it.
        cell.setTag(getItem(position));
        GifCache.getInstance().displayGif(getItem(position), cell);
        return cell;
    }

    /** Stops the stickers playing. */
    public void release() {
        for (GifImageView cell : cells) {
            Drawable drawable = cell.getDrawable();
            // Only animating drawables are stopped, and the list keeps its cells.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            }
        }
    }
}
