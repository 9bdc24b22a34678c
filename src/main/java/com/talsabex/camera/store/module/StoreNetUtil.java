/*
 * Runs the store's detail requests on ServerConnection.EXECUTOR and turns the JSON into
 * StickerData or RelatedSticker objects. Each callback gets 1 with the data, or 0 with null. A
 * failed request is printed and reported as 0 rather than thrown.
 */
package com.talsabex.camera.store.module;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.talsabex.camera.extra.util.ResultCallback;
import com.talsabex.camera.filterstore.sticker.StickerData;
import com.talsabex.camera.filterstore.utils.ServerConnection;
import com.talsabex.camera.store.bean.RelatedSticker;

import org.json.JSONArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The store's requests for sticker details to the server: a sticker comes on the main thread, the
 * related packs on the request's background thread.
 */
public class StoreNetUtil {
    private static final StoreNetUtil INSTANCE = new StoreNetUtil();

    public static StoreNetUtil getInstance() {
        return INSTANCE;
    }

    public void init() {
    }

    /** One sticker pack by its map id. */
    public void loadStickerDetail(Activity activity, final int mapId, final ResultCallback<StickerData> callback) {
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                StickerData sticker = null;
                try {
                    // Any failure, in the request or the parsing, leaves sticker null, so the
                    // callback is answered in every case.
                    sticker = new StickerData(ServerConnection.get("/store/item/" + mapId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // answer() moves the reply onto the main thread.
                answer(callback, sticker);
            }
        });
    }

    /** The most downloaded sticker packs. */
    public void loadRelatedStickers(final WeakReference<ResultCallback<List<RelatedSticker>>> callback) {
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<RelatedSticker> related = null;
                try {
                    JSONArray items = ServerConnection.get("/store/related").getJSONArray("items");
                    // The list is created before the items are parsed. An error on a later item
                    // leaves the packs parsed so far, still reported with 1.
                    related = new ArrayList<RelatedSticker>();
                    for (int i = 0; i < items.length(); i++) {
                        related.add(new RelatedSticker(items.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a weak reference is held, so the request does not keep the callback alive;
                // one that has been collected is skipped without a reply. The reply stays on the
                // executor thread.
                ResultCallback<List<RelatedSticker>> target = callback.get();
                if (target != null) {
                    target.onResult(related != null ? 1 : 0, related);
                }
            }
        });
    }

    private static <T> void answer(final ResultCallback<T> callback, final T data) {
        // A new Handler on the main looper posts the reply, whichever thread calls.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(data != null ? 1 : 0, data);
            }
        });
    }
}
