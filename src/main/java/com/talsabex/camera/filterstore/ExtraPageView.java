/*
 * Fills StorePageView's hooks for sticker and theme pages from ExtraModule fields. Lock state
 * combines the item's pay type, its unlocked flag, the subscription and any stored unlock. Install
 * state is read live from ShareDataStore for the page's type, so install and uninstall events only
 * need to redraw the rows.
 */
package com.talsabex.camera.filterstore;

import android.content.Context;
import android.util.AttributeSet;

import com.talsabex.camera.extra.module.ExtraModule;
import com.talsabex.camera.extra.util.ExtraUtils;
import com.talsabex.camera.extra.util.ShareDataStore;
import com.talsabex.camera.filterstore.download.FilterDownloadManager;
import com.talsabex.camera.vip.subscription.SubscriptionState;

/** A store page of sticker packs or themes, which install into ShareDataStore under the page's type. */
public abstract class ExtraPageView<T extends ExtraModule> extends StorePageView<T> {
    private final int type;

    protected ExtraPageView(Context context, AttributeSet attrs, int type) {
        super(context, attrs);
        this.type = type;
    }

    @Override
    protected String packageOf(T item) {
        return item.getPackageName();
    }

    @Override
    protected String nameOf(T item) {
        return item.getName();
    }

    @Override
    protected String countOf(T item) {
        return item.getDownloadCount();
    }

    @Override
    protected boolean isLocked(T item) {
        // For example, a paid item (pay type 1) that is not flagged, not covered by a subscription
        // and not recorded in ExtraUtils is locked. Any one of those three makes it unlocked.
        return item.isPayType(1) && !item.isUnlocked() && !SubscriptionState.isSubscribed()
                && !ExtraUtils.getInstance().isUnlockedForDownload(item.getPackageName());
    }

    @Override
    protected boolean isInstalled(T item) {
        return ShareDataStore.getInstance().find(item.getPackageName(), type) != null;
    }

    @Override
    protected void startDownload(T item) {
        FilterDownloadManager.getInstance().download(item, 2);
    }

    /** An item was paid for. */
    public void dealPayOver(ExtraModule module) {
        // Every loaded item with the paid package is flagged, and then the rows redraw.
        for (T item : items) {
            if (item.getPackageName().equals(module.getPackageName())) {
                item.setUnlocked(true);
            }
        }
        refresh();
    }

    public void dealInstall(String packageName) {
        refresh();
    }

    public void dealUninstall(String packageName) {
        refresh();
    }
}
