/*
 * Builds the list that the filter bar shows and turns its items into GPU filters: built-in names
 * map to colour-matrix filters, and downloaded items map to lookup filters read from a file.
 * Positions depend on a preference. With the store entry in the list, Store is at 0 and Original
 * at 1; with the store in the header, Original is at 0. The list is rebuilt on every getFilters
 * call, so downloads appear without a restart. The new-filter flag is a shared-preference boolean.
 */
package com.talsabex.camera.image.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jb.zcamera.imagefilter.filter.GPUImageColorMatrixFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageLookupFilter;
import com.talsabex.camera.filterstore.bean.FilterConstants;
import com.talsabex.camera.filterstore.db.LocalFilterStore;
import com.talsabex.camera.utils.PrefUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The camera's filter list and the filters behind it. The list starts with the store entry (unless
 * the store sits in the list's header), then "Original", the built-in filters (colour matrices) and
 * the filters downloaded from the store (LocalFilterStore: a lookup-table picture, PNG, or a zip
 * holding one).
 * Also the "new filter" mark the store sets after a download.
 */
public class FilterPresets {
    public static final String STORE = "Store";
    public static final String ORIGINAL = "Original";
    private static final String PREF_NEW_FILTER = "pref_new_filter";
    /**
     * Paired with MATRICES by index, so the two arrays must keep the same length and order.
     */
    private static final String[] NAMES = {"Mono", "Sepia", "Warm", "Cool", "Vivid", "Fade", "Noir"};
    private static final float[][] MATRICES = {
            {0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            {1.1f, 0, 0, 0, 10, 0, 1f, 0, 0, 5, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0},
            {0.9f, 0, 0, 0, 0, 0, 1f, 0, 0, 5, 0, 0, 1.15f, 0, 10, 0, 0, 0, 1, 0},
            {1.35f, -0.29f, -0.06f, 0, 0, -0.15f, 1.21f, -0.06f, 0, 0, -0.15f, -0.29f, 1.44f, 0, 0, 0, 0, 0, 1, 0},
            {0.8f, 0, 0, 0, 40, 0, 0.8f, 0, 0, 40, 0, 0, 0.8f, 0, 40, 0, 0, 0, 1, 0},
            {0.42f, 0.82f, 0.16f, 0, -51, 0.42f, 0.82f, 0.16f, 0, -51, 0.42f, 0.82f, 0.16f, 0, -51, 0, 0, 0, 1, 0},
    };

    /** The list positions are the filter list's positions. */
    public static ArrayList<FilterConstants> getFilters(Context context) {
        ArrayList<FilterConstants> list = new ArrayList<>();
        // With the store in the header, the list starts at Original.
        if (!PrefUtils.isFilterStoreInHeader()) {
            list.add(builtIn(STORE));
        }
        list.add(builtIn(ORIGINAL));
        for (String name : NAMES) {
            list.add(builtIn(name));
        }
        // Downloaded filters follow the seven built-ins, so with the store in the list the first
        // downloaded filter is at position 9.
        list.addAll(LocalFilterStore.getInstance().getLocalFilters());
        return list;
    }

    private static FilterConstants builtIn(String name) {
        FilterConstants filter = new FilterConstants();
        filter.setName(name);
        filter.setType(FilterConstants.TYPE_LOCAL);
        filter.setUnlocked(true);
        return filter;
    }

    /** The index-th filter after "Original", or null. */
    public static GPUImageFilter newFilter(Context context, int index) {
        ArrayList<FilterConstants> list = getFilters(context);
        // Skips the entries before the first built-in filter. With Store in the list, index 0
        // reads list[2], which is Mono; with the store in the header, it reads list[1].
        int first = PrefUtils.isFilterStoreInHeader() ? 1 : 2;
        // A negative index or one past the end gives null.
        return index >= 0 && first + index < list.size() ? newFilter(list.get(first + index)) : null;
    }

    /** The filter an item stands for; null for "Original", the store entry or an unreadable file. */
    public static GPUImageFilter newFilter(FilterConstants item) {
        // The type is checked first, so a downloaded filter named like a built-in still uses its
        // file.
        if (item.getType() == FilterConstants.TYPE_DOWNLOADED) {
            Bitmap table = loadTable(item.getFilePath());
            return table == null ? null : new GPUImageLookupFilter(table);
        }
        // Any other item is matched by name, and Store, Original and unknown names fall through to
        // null.
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(item.getName())) {
                return new GPUImageColorMatrixFilter(MATRICES[i]);
            }
        }
        return null;
    }

    private static Bitmap loadTable(String path) {
        if (path == null) {
            return null;
        }
        // A path not ending in .zip, in any letter case, is decoded directly as a picture.
        if (!path.toLowerCase(Locale.US).endsWith(".zip")) {
            return BitmapFactory.decodeFile(path);
        }
        try (ZipFile zip = new ZipFile(path)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // The first entry ending in .png, in the zip's entry order, is used, and any later
                // ones are ignored.
                if (entry.getName().toLowerCase(Locale.US).endsWith(".png")) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        return BitmapFactory.decodeStream(in);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while opening or reading the zip gives null, and so does a zip with no
            // PNG.
            return null;
        }
        return null;
    }

    public static boolean hasNewFilter() {
        // False until markNewFilter has run.
        return PrefUtils.prefs().getBoolean(PREF_NEW_FILTER, false);
    }

    /** The store calls this when a filter was downloaded. */
    public static void markNewFilter() {
        PrefUtils.prefs().edit().putBoolean(PREF_NEW_FILTER, true).apply();
    }

    public static void clearNewFilter() {
        PrefUtils.prefs().edit().putBoolean(PREF_NEW_FILTER, false).apply();
    }

    /** Clears the "new filter" mark before the store opens. */
    public static void reset() {
        clearNewFilter();
    }
}
