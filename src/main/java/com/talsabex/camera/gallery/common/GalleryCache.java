/*
 * One shared cache object that holds nothing; its clear is called when the gallery closes and does
 * nothing.
 */
package com.talsabex.camera.gallery.common;

/**
 * The gallery's cache of item lists, cleared when the gallery closes. The tabs here read their
 * folders afresh each time they show, so it holds nothing and clear has nothing to drop.
 */
public class GalleryCache {
    private static final GalleryCache INSTANCE = new GalleryCache();

    public static GalleryCache getInstance() {
        return INSTANCE;
    }

    public void clear() {
    }
}
