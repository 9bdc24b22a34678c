package com.talsabex.camera.filterstore.sticker;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.talsabex.camera.extra.module.ExtraModule;
import com.talsabex.camera.extra.util.ExtraUtils;
import com.talsabex.camera.extra.util.ShareDataStore;
import com.talsabex.camera.filterstore.StorePageView;
import com.talsabex.camera.filterstore.download.FilterDownloadManager;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.vip.subscription.SubscriptionState;

import org.json.JSONObject;

/** The store's sticker packs; a pack's row opens its details, where it is applied. */
public class StickerPageView extends StorePageView<StickerData> {
    public StickerPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StickerData parse(JSONObject json) {
        return new StickerData(json);
    }

    @Override
    protected String packageOf(StickerData item) {
        return item.getPackageName();
    }

    @Override
    protected String nameOf(StickerData item) {
        return item.getName();
    }

    @Override
    protected String countOf(StickerData item) {
        return item.getDownloadCount();
    }

    @Override
    protected String pictureOf(StickerData item) {
        return item.getIconUrl();
    }

    @Override
    protected boolean isLocked(StickerData item) {
        return item.isPayType(1) && !item.isUnlocked() && !SubscriptionState.isSubscribed()
                && !ExtraUtils.getInstance().isUnlockedForDownload(item.getPackageName());
    }

    @Override
    protected boolean isInstalled(StickerData item) {
        return ShareDataStore.getInstance().find(item.getPackageName(), ShareDataStore.TYPE_STICKER) != null;
    }

    @Override
    protected void startDownload(StickerData item) {
        FilterDownloadManager.getInstance().download(item, 2);
    }

    @Override
    protected void apply(StickerData item) {
        open(item);
    }

    @Override
    protected void open(StickerData item) {
        StoreNavigator.openStickerDetail((Activity) getContext(), item, storeEntrance());
    }

    /** A pack was paid for. */
    public void dealPayOver(ExtraModule module) {
        for (StickerData item : items) {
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
