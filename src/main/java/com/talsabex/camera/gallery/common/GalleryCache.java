package com.talsabex.camera.gallery.common;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The item lists the gallery tabs found last, by folder, so that going back to a folder shows it
 * at once; cleared when the gallery closes.
 */
public class GalleryCache {
    private static final GalleryCache INSTANCE = new GalleryCache();
    private final HashMap<String, ArrayList<ThumbnailBean>> lists = new HashMap<>();

    public static GalleryCache getInstance() {
        return INSTANCE;
    }

    public synchronized ArrayList<ThumbnailBean> get(String folder) {
        return lists.get(folder);
    }

    public synchronized void put(String folder, ArrayList<ThumbnailBean> list) {
        lists.put(folder, list);
    }

    public synchronized void clear() {
        lists.clear();
    }
}
