/*
 * Callbacks through which a gallery tab reports select mode, video and checked counts, and the
 * select-all state.
 */
package com.talsabex.camera.gallery.util;

/**
 * A gallery tab reports its selection state to the gallery screen through this.
 */
public interface SelectionListener {
    void onSelectModeChanged(boolean isSelectMode);

    void onVideoCountChanged(boolean isSelectMode, int videoCount);

    void onCheckedCountChanged(boolean isSelectMode, int checkedCount);

    void onSelectAllChanged(boolean isSelectAll);
}
