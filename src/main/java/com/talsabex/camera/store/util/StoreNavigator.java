package com.talsabex.camera.store.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the store screens. They are started by class name, so their starters build before the
 * screens do; each works once its screen is declared in the manifest.
 * Store types: 1 filter, 2 sticker, 3 theme, 4 pip.
 */
public class StoreNavigator {
    public static final String FILTER_STORE = "com.talsabex.camera.filterstore.activity.FilterStoreActivity";
    public static final String STORE = "com.talsabex.camera.store.activity.StoreActivity";
    public static final String LOCAL_FILTERS = "com.talsabex.camera.filterstore.activity.LocalFilterActivity";
    public static final String STICKER_DETAIL = "com.talsabex.camera.filterstore.sticker.StickerDetailActivity";

    public static final String EXTRA_FIRST_PAGE = "extra_first_page";
    public static final String EXTRA_STORE_TYPE = "extra_store_type";
    public static final String EXTRA_STORE_ENTRANCE = "extra_store_entrance";
    public static final String EXTRA_MORE_STORE_ENTRANCE = "extra_more_store_entrance";
    public static final String EXTRA_DETAIL_STORE_ENTRANCE = "extra_detail_store_entrance";
    public static final String EXTRA_MAP_ID = "extra_map_id";

    /** Where a store screen was opened from. */
    public static class Entrance {
        public static final int HOME = 1;
        public static final int CAMERA = 2;
        public static final int IMAGE_EDIT = 3;
        public static final int MENU = 11;
        public static final int CAMERA_DIALOG = 12;
        public static final int HOME_GUIDE = 13;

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
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The filter store on the page of the type, for a result (123 with "extra_name"). */
    public static void open(Activity activity, int requestCode, int type, int entrance) {
        Intent intent = intent(activity, FILTER_STORE, entrance);
        intent.putExtra(EXTRA_FIRST_PAGE, type - 1);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openFilterStoreFrom(Activity activity, int requestCode, int type, int entrance) {
        open(activity, requestCode, type, entrance);
    }

    public static void openFilterStore(Activity activity, int requestCode, int type) {
        open(activity, requestCode, type, Entrance.CAMERA);
    }

    /** The store's page of the type. */
    public static void openStore(Context context, int type, int entrance) {
        Intent intent = intent(context, STORE, entrance);
        intent.putExtra(EXTRA_STORE_TYPE, type);
        context.startActivity(intent);
    }

    public static void openStore(Context context, int type) {
        openStore(context, type, -1);
    }

    /** The installed filters of the page, for a result. */
    public static void openLocalPage(Activity activity, int page, int entrance, int requestCode) {
        Intent intent = intent(activity, LOCAL_FILTERS, entrance);
        intent.putExtra(EXTRA_FIRST_PAGE, page);
        activity.startActivityForResult(intent, requestCode);
    }

    /** A sticker's detail screen, which loads the sticker by its map id. */
    public static void openDetail(Activity activity, int mapId, int storeEntrance, int moreStoreEntrance,
                                  int detailEntrance) {
        Intent intent = intent(activity, STICKER_DETAIL, storeEntrance);
        intent.putExtra(EXTRA_MAP_ID, mapId);
        intent.putExtra(EXTRA_MORE_STORE_ENTRANCE, moreStoreEntrance);
        intent.putExtra(EXTRA_DETAIL_STORE_ENTRANCE, detailEntrance);
        activity.startActivity(intent);
    }
}
