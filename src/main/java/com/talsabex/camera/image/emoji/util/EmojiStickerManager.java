/*
 * Loads every sticker bitmap synchronously: first the built-in set from resources, then one
 * package for each store-installed sticker entry whose folder can be listed. The constructor loads
 * at once, so loadFinished is true from construction until destroy. setLoadListener therefore
 * calls back immediately, or never if destroy ran first. refresh clears the list before loading,
 * so calling it again does not duplicate packages.
 */
package com.talsabex.camera.image.emoji.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.extra.util.ShareDataStore;
import com.talsabex.camera.image.emoji.EmojiPanelListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The sticker packages the editor offers, loaded at once: the app's own package and the packs
 * installed from the store.
 */
public class EmojiStickerManager {
    /** Package name of the app's own stickers. */
    public static final String BUILT_IN_PACKAGE = "com.talsabex.camera.sticker.basic";
    /**
     * Decoded in this order into the basic package.
     */
    private static final int[] BUILT_IN = {R.drawable.sticker_heart, R.drawable.sticker_star, R.drawable.sticker_sun,
            R.drawable.sticker_leaf, R.drawable.sticker_drop, R.drawable.sticker_moon};

    /** One package: its name, its label and its stickers. */
    public static class StickerPackage {
        public final String packageName;
        public final String label;
        public final ArrayList<Bitmap> stickers = new ArrayList<Bitmap>();

        StickerPackage(String packageName, String label) {
            this.packageName = packageName;
            this.label = label;
        }
    }

    private final Context context;
    private final ArrayList<StickerPackage> packages = new ArrayList<StickerPackage>();
    private boolean loadFinished;

    public EmojiStickerManager(Context context) {
        this.context = context;
        refresh();
    }

    /** Loads the packages again. */
    public void refresh() {
        // Cleared first so that a second refresh replaces the packages instead of appending to
        // them.
        packages.clear();
        StickerPackage basic = new StickerPackage(BUILT_IN_PACKAGE, context.getString(R.string.edit_sticker_basic));
        for (int res : BUILT_IN) {
            basic.stickers.add(BitmapFactory.decodeResource(context.getResources(), res));
        }
        packages.add(basic);
        // the sticker packs installed from the store: the sticker*.png files of their folders
        for (ShareDataStore.Entry entry : ShareDataStore.getInstance().list(ShareDataStore.TYPE_STICKER)) {
            // A null path, or a path that cannot be listed as a folder, gives null names, and the
            // entry is skipped.
            String[] names = entry.getPath() != null ? new File(entry.getPath()).list() : null;
            if (names != null) {
                StickerPackage pack = new StickerPackage(entry.getPackageName(), entry.getName());
                // Sorted by name, so sticker10.png comes before sticker2.png.
                Arrays.sort(names);
                for (String name : names) {
                    if (name.startsWith("sticker") && name.endsWith(".png")) {
                        // Every decoded bitmap stays in memory until the next refresh or destroy.
                        pack.stickers.add(BitmapFactory.decodeFile(new File(entry.getPath(), name).getPath()));
                    }
                }
                packages.add(pack);
            }
        }
        loadFinished = true;
    }

    public ArrayList<StickerPackage> getPackages() {
        return packages;
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    public void setLoadListener(EmojiPanelListener listener) {
        // No callback is stored; the listener is called only if loading has already finished.
        if (loadFinished && listener != null) {
            listener.onLoadFinished();
        }
    }

    public void destroy() {
        packages.clear();
        loadFinished = false;
    }
}
