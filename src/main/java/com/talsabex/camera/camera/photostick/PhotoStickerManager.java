package com.talsabex.camera.camera.photostick;

import com.mini.ygy.photo.four.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The photo sticker packs of the camera, by package name; the first is the built-in pack. */
public class PhotoStickerManager {
    public static final String DEFAULT_PACKAGE = "com.talsabex.camera.sticker.default";
    private static final PhotoStickerManager INSTANCE = new PhotoStickerManager();
    private static final int[] DEFAULT_STICKERS = {R.drawable.cam_sticker_heart, R.drawable.cam_sticker_star,
            R.drawable.cam_sticker_circle, R.drawable.cam_sticker_square};

    public static PhotoStickerManager getInstance() {
        return INSTANCE;
    }

    public List<String> getPackageNames() {
        return new ArrayList<>(Arrays.asList(DEFAULT_PACKAGE));
    }

    /** The sticker pictures (drawable ids) of a pack. */
    public int[] getStickers(String packageName) {
        return DEFAULT_STICKERS.clone();
    }
}
