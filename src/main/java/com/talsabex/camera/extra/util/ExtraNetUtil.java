/*
 * Sends store requests on ServerConnection's executor and posts the parsed reply back to the main
 * thread. A reply with an items array yields its raw JSON objects; otherwise its categories array
 * is wrapped in ExtraCategory objects. Any exception turns the whole reply into a failure,
 * including a missing array or an element that is not an object.
 */
package com.talsabex.camera.extra.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talsabex.camera.extra.bean.ExtraCategory;
import com.talsabex.camera.filterstore.utils.ServerConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The store's requests for its sections (sticker packs, themes, pip frames) to the server. */
public class ExtraNetUtil {
    private static final ExtraNetUtil INSTANCE = new ExtraNetUtil();

    public static ExtraNetUtil getInstance() {
        return INSTANCE;
    }

    /** The store's categories, each with its sections. */
    public void loadCategories(final ExtraDataCallback<ArrayList<ExtraCategory>> callback, Context context) {
        // The context is not used, and index 0 marks a category reply.
        request(callback, 0, "/store/categories", new Object[0]);
    }

    /** A page (1-based) of a section's items, as JSON objects. */
    public void loadItems(int moduleId, int page, ExtraDataCallback<ArrayList<JSONObject>> callback) {
        // The section id comes back to the caller as the callback's index.
        request(callback, moduleId, "/store/items", new Object[]{"module", moduleId, "page", page});
    }

    @SuppressWarnings("unchecked")
    private static <T> void request(final ExtraDataCallback<T> callback, final int index, final String path,
                                    final Object[] params) {
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Object> list = new ArrayList<Object>();
                int page = 0, total = 0, result = 1;
                try {
                    JSONObject reply = ServerConnection.get(path, params);
                    JSONArray items = reply.optJSONArray("items");
                    if (items == null) {
                        items = reply.getJSONArray("categories");
                    }
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        list.add(reply.has("items") ? item : new ExtraCategory(item));
                    }
                    // A reply without paging fields counts as page 1 of 1, so more is false.
                    page = reply.optInt("page", 1);
                    total = reply.optInt("totalPages", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0;
                }
                // On failure page and total stay 0, so the callback gets result 0, null data and
                // more false. For example, page 2 of 5 gives more true, and page 5 of 5 gives
                // false.
                final int resultId = result, currentPage = page, totalPages = total;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(resultId, resultId == 1 ? (T) list : null, index, totalPages, currentPage,
                                currentPage < totalPages);
                    }
                });
            }
        });
    }
}
