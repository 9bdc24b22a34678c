/*
 * GalleryTab calls onTabChange from onActivityCreated, and onTabRefresh with tab indexes after
 * deleting or moving items.
 */
package com.talsabex.camera.gallery.common;

/**
 * A gallery tab tells the gallery screen that its view is ready (onTabChange with its own index)
 * and asks for a tab to be reloaded (onTabRefresh).
 */
public interface TabListener {
    void onTabChange(int position);

    void onTabRefresh(int position);
}
