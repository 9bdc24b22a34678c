/*
 * Lists the store's sticker packs through the shared ExtraPageView, which calls back here to turn
 * each JSON entry into a StickerData, to pick its row picture (the pack's icon URL) and to act on
 * a pack. Applying a pack and opening its row both lead to the same detail screen, where the pack
 * is applied.
 */
package com.talsabex.camera.filterstore.sticker;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.talsabex.camera.extra.util.ShareDataStore;
import com.talsabex.camera.filterstore.ExtraPageView;
import com.talsabex.camera.store.util.StoreNavigator;

import org.json.JSONObject;

/** The store's sticker packs; a pack's row opens its details, where it is applied. */
public class StickerPageView extends ExtraPageView<StickerData> {
    public StickerPageView(Context context, AttributeSet attrs) {
        super(context, attrs, ShareDataStore.TYPE_STICKER);
    }

    @Override
    protected StickerData parse(JSONObject json) {
        return new StickerData(json);
    }

    @Override
    protected String pictureOf(StickerData item) {
        return item.getIconUrl();
    }

    @Override
    protected void apply(StickerData item) {
        open(item);
    }

    @Override
    protected void open(StickerData item) {
        // The view's context must be an Activity, since the detail screen is started from it; any
        // other context fails the cast.
        StoreNavigator.openStickerDetail((Activity) getContext(), item, storeEntrance());
    }
}
