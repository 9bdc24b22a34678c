/*
 * Builds the intents for the filter store, the local filter list and the detail screens. intent()
 * names the screen, records the entrance and adds NEW_TASK for contexts that are not activities.
 * store() adds the first page and the into-store flag. The public methods then start the screen,
 * some of them for a result. Entrance and its nested classes read back the entrance codes those
 * screens receive.
 */
package com.talsabex.camera.store.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Opens the store screens. They are started by class name, so their starters build before the
 * screens do; each works once its screen is declared in the manifest.
 * Store types: 1 filter, 2 sticker, 3 theme, 4 pip. The store is FilterStoreActivity, on the page of
 * the type (extra_first_page = type - 1).
 */
public class StoreNavigator {
    public static final String FILTER_STORE = "com.talsabex.camera.filterstore.activity.FilterStoreActivity";
    public static final String FILTER_DETAIL = "com.talsabex.camera.filterstore.activity.FilterDetailsActivity";
    public static final String LOCAL_FILTERS = "com.talsabex.camera.filterstore.activity.LocalFilterActivity";
    public static final String STICKER_DETAIL = "com.talsabex.camera.filterstore.sticker.StickerDetailActivity";

    public static final String EXTRA_FIRST_PAGE = "extra_first_page";
    public static final String EXTRA_STORE_ENTRANCE = "extra_store_entrance";
    public static final String EXTRA_MORE_STORE_ENTRANCE = "extra_more_store_entrance";
    public static final String EXTRA_DETAIL_STORE_ENTRANCE = "extra_detail_store_entrance";
    public static final String EXTRA_MAP_ID = "extra_map_id";
    /** FilterStoreActivity.INTO_FILTER_STORE_FLAG: INTO_FILTER_STORE_CODE when opened from a screen of the app. */
    public static final String EXTRA_INTO_STORE_FLAG = "into_filter_store_flag";

    /** Where a store screen was opened from. */
    public static class Entrance {
        public static final int HOME = 1;
        public static final int CAMERA = 2;
        public static final int IMAGE_EDIT = 3;
        public static final int MENU = 11;
        public static final int CAMERA_DIALOG = 12;
        public static final int HOME_GUIDE = 13;

        /**
         * HOME_GUIDE counts as a home entrance, and CAMERA_DIALOG counts as a camera one. Store
         * and Detail share the same four checks, while MoreStore has only the home check.
         */
        static boolean home(int e) { return e == HOME || e == HOME_GUIDE; }

        static boolean camera(int e) { return e == CAMERA || e == CAMERA_DIALOG; }

        public static class Store {
            public static boolean isHomeEntrance(int e) { return home(e); }
            public static boolean isMenuEntrance(int e) { return e == MENU; }
            public static boolean isImageEdit(int e) { return e == IMAGE_EDIT; }
            public static boolean isCamera(int e) { return camera(e); }
        }

        public static class MoreStore {
            public static boolean isHomeEntrance(int e) { return home(e); }
        }

        public static class Detail {
            public static boolean isHomeEntrance(int e) { return home(e); }
            public static boolean isMenuEntrance(int e) { return e == MENU; }
            public static boolean isImageEdit(int e) { return e == IMAGE_EDIT; }
            public static boolean isCamera(int e) { return camera(e); }
        }
    }

    private static Intent intent(Context context, String className, int entrance) {
        Intent intent = new Intent().setClassName(context, className);
        intent.putExtra(EXTRA_STORE_ENTRANCE, entrance);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK. An activity starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Intent store(Context context, int type, int entrance) {
        // Type 2 (sticker) opens page 1, and type 4 (pip) opens page 3. The into-store flag is
        // added on every store intent.
        return intent(context, FILTER_STORE, entrance).putExtra(EXTRA_FIRST_PAGE, type - 1)
                .putExtra(EXTRA_INTO_STORE_FLAG, 2001);
    }

    /** The filter store on the page of the type, for a result (123 with "extra_name"). */
    public static void open(Activity activity, int requestCode, int type, int entrance) {
        // The caller gets the answer in onActivityResult under its own request code.
        activity.startActivityForResult(store(activity, type, entrance), requestCode);
    }

    /**
     * Same as open(), under another name.
     */
    public static void openFilterStoreFrom(Activity activity, int requestCode, int type, int entrance) {
        open(activity, requestCode, type, entrance);
    }

    public static void openFilterStore(Activity activity, int requestCode, int type) {
        // With no entrance given, the camera is recorded as the entrance.
        open(activity, requestCode, type, Entrance.CAMERA);
    }

    /** The store's page of the type. */
    public static void openStore(Context context, int type, int entrance) {
        context.startActivity(store(context, type, entrance));
    }

    public static void openStore(Context context, int type) {
        // Entrance -1 matches none of the Entrance checks.
        openStore(context, type, -1);
    }

    /** The installed filters of the page, for a result. */
    public static void openLocalPage(Activity activity, int page, int entrance, int requestCode) {
        Intent intent = intent(activity, LOCAL_FILTERS, entrance);
        // The page goes in as given, without the minus one that store() applies.
        intent.putExtra(EXTRA_FIRST_PAGE, page);
        activity.startActivityForResult(intent, requestCode);
    }

    /** A sticker's detail screen, which loads the sticker by its map id. */
    public static void openDetail(Activity activity, int mapId, int storeEntrance, int moreStoreEntrance,
                                  int detailEntrance) {
        // The store entrance goes under EXTRA_STORE_ENTRANCE. The other two entrances travel in
        // their own extras, for the more-store and detail checks.
        Intent intent = intent(activity, STICKER_DETAIL, storeEntrance);
        intent.putExtra(EXTRA_MAP_ID, mapId);
        intent.putExtra(EXTRA_MORE_STORE_ENTRANCE, moreStoreEntrance);
        intent.putExtra(EXTRA_DETAIL_STORE_ENTRANCE, detailEntrance);
        activity.startActivity(intent);
    }

    /** A filter's or pip frame's details, for a result (123 with "extra_name" when applied). */
    public static void openFilterDetail(Activity activity, Serializable filterInfo, int storeEntrance, int requestCode) {
        // The info object goes in as a serializable extra, with extra_res_type set to 1 on every
        // call.
        activity.startActivityForResult(intent(activity, FILTER_DETAIL, storeEntrance)
                .putExtra("extra_contentInfoBO", filterInfo).putExtra("extra_res_type", 1), requestCode);
    }

    /** A sticker pack's details. */
    public static void openStickerDetail(Activity activity, Serializable sticker, int storeEntrance) {
        // Unlike openDetail, this passes the pack object itself under extra_data rather than a map
        // id.
        activity.startActivity(intent(activity, STICKER_DETAIL, storeEntrance).putExtra("extra_data", sticker));
    }
}
