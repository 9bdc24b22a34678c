/*
 * Fills the common gallery tab from the app's save folder, listing it through GalleryTab's
 * listFolder each time loadItems runs; resetSelection only ends the long-press preview.
 */
package com.talsabex.camera.gallery.common;

import com.talsabex.camera.gallery.util.SelectionListener;
import com.talsabex.camera.storage.FileStorage;

import java.io.File;
import java.util.ArrayList;

/**
 * My album: the pictures and videos in the app's save folder.
 */
public class CommonGalleryTab extends GalleryTab {

    public CommonGalleryTab(SelectionListener selectionListener, TabListener tabListener) {
        super(selectionListener, tabListener, GalleryActivity.TYPE_FRAGMENT_GALLERY);
    }

    /**
     * Ends a long-press preview before the checked items are acted on; the checks stay.
     */
    public void resetSelection() {
        endPreview();
    }

    @Override
    protected ArrayList<ThumbnailBean> loadItems() {
        // The folder is listed afresh on every load, so new pictures show up the next time the tab
        // loads.
        return listFolder(new File(FileStorage.getSaveDirectory()));
    }
}
