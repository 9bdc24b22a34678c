/*
 * Keeps one tab's select mode over the list passed to setItems, which it holds by reference; the
 * checked state is the beans' own flag. toggle and selectAll change the flags and call report.
 * report redraws through onChanged and, only while active, sends the counts to the listener.
 * setActive(false) clears every flag.
 */
package com.talsabex.camera.gallery.common;

import com.talsabex.camera.gallery.util.SelectionListener;
import com.talsabex.camera.image.MediaTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab's select mode: which of its items are checked. Every change is reported to the gallery
 * screen (video count first, then the checked count) and the tab is asked to redraw.
 */
public class SelectionController {
    private final SelectionListener listener;
    private final Runnable onChanged;
    /**
     * The same list object as the tab's items; when the tab replaces its list, the new one arrives
     * through setItems.
     */
    private List<ThumbnailBean> items = new ArrayList<>();
    private boolean active;

    public SelectionController(SelectionListener listener, Runnable onChanged) {
        this.listener = listener;
        this.onChanged = onChanged;
    }

    public void setItems(List<ThumbnailBean> items) {
        this.items = items;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Leaving select mode unchecks everything; entering it checks nothing yet.
     */
    public void setActive(boolean active) {
        // Setting the current state again sends no callbacks.
        if (this.active == active) {
            return;
        }
        this.active = active;
        if (!active) {
            for (ThumbnailBean item : items) {
                item.setChecked(false);
            }
        }
        listener.onSelectModeChanged(active);
        onChanged.run();
    }

    public void toggle(ThumbnailBean item) {
        // Also works when select mode is off; the view redraws, but the listener hears nothing.
        item.setChecked(!item.isChecked());
        report();
    }

    public void selectAll(boolean selectAll) {
        for (ThumbnailBean item : items) {
            item.setChecked(selectAll);
        }
        report();
    }

    /**
     * A new list on each call, in item order.
     */
    public ArrayList<ThumbnailBean> getChecked() {
        ArrayList<ThumbnailBean> checked = new ArrayList<>();
        for (ThumbnailBean item : items) {
            if (item.isChecked()) {
                checked.add(item);
            }
        }
        return checked;
    }

    private void report() {
        ArrayList<ThumbnailBean> checked = getChecked();
        int videos = 0;
        for (ThumbnailBean item : checked) {
            if (item.getType() == MediaTypes.VIDEO) {
                videos++;
            }
        }
        onChanged.run();
        if (active) {
            listener.onVideoCountChanged(true, videos);
            listener.onCheckedCountChanged(true, checked.size());
            // True only when every item is checked and there is at least one: 3 of 3 gives true, 2
            // of 3 gives false, and an empty tab gives false.
            listener.onSelectAllChanged(!items.isEmpty() && checked.size() == items.size());
        }
    }
}
