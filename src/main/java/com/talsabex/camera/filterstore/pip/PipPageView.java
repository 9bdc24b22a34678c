/*
 * Plugs FilterInfo pip frames into StorePageView. It parses each JSON item, supplies the fields
 * the page shows, and decides locked and installed state through ExtraUtils and SubscriptionState.
 * Downloads go to FilterDownloadManager. Applying and opening a frame both open its detail screen,
 * and refreshCoin marks a frame unlocked after a coin payment.
 */
package com.talsabex.camera.filterstore.pip;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.talsabex.camera.extra.util.ExtraUtils;
import com.talsabex.camera.filterstore.StorePageView;
import com.talsabex.camera.filterstore.activity.FilterStoreActivity;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.download.FilterDownloadManager;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.vip.subscription.SubscriptionState;

import org.json.JSONObject;

/** The store's pip frames; a frame's row opens its details, from which it is applied. */
public class PipPageView extends StorePageView<FilterInfo> {
    public PipPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected FilterInfo parse(JSONObject json) {
        return FilterInfo.from(json);
    }

    @Override
    protected String packageOf(FilterInfo item) {
        return item.getPackageName();
    }

    @Override
    protected String nameOf(FilterInfo item) {
        return item.getName();
    }

    @Override
    protected String countOf(FilterInfo item) {
        return item.getCountText();
    }

    @Override
    protected String pictureOf(FilterInfo item) {
        return item.getPreviewUrl();
    }

    @Override
    protected boolean isLocked(FilterInfo item) {
        // Unlike the filter list, purchases do not count here. Only the item's own unlock, a
        // subscription or an ExtraUtils unlock for download makes a charge-type-1 frame free.
        return item.getChargeType() == 1 && !item.isUnlocked() && !SubscriptionState.isSubscribed()
                && !ExtraUtils.getInstance().isUnlockedForDownload(item.getPackageName());
    }

    @Override
    protected boolean isInstalled(FilterInfo item) {
        return ExtraUtils.getInstance().isPipInstalled(item.getPackageName());
    }

    @Override
    protected void startDownload(FilterInfo item) {
        FilterDownloadManager.getInstance().startDownload(item, 2);
    }

    @Override
    protected void apply(FilterInfo item) {
        // Applying also goes through the detail screen, with the same entrance and request code as
        // open.
        open(item);
    }

    @Override
    protected void open(FilterInfo item) {
        // The view's context must be an Activity, both for the cast and for the detail's result to
        // come back.
        StoreNavigator.openFilterDetail((Activity) getContext(), item, storeEntrance(),
                FilterStoreActivity.APPLY_REQUEST_CODE);
    }

    /** A frame was paid for with coins. */
    public void refreshCoin(String packageName) {
        for (FilterInfo item : items) {
            // Every item with this package is marked unlocked, and the page is then redrawn once.
            if (item.getPackageName().equals(packageName)) {
                item.setUnlocked(true);
            }
        }
        refresh();
    }
}
