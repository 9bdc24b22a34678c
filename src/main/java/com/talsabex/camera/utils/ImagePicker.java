/*
 * Builds explicit intents for the gallery activity and starts it in one of several picking modes.
 * Every entry point goes through gallery(), which joins a fixed action prefix with the mode name
 * and binds the intent to the GALLERY class. The entry point then adds whatever extras that mode
 * reads. Only pickImage(Activity, int) asks for a result; the others start the gallery and return
 * at once.
 */
package com.talsabex.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the gallery to pick pictures for a job (by class name, so the starters build first).
 */
public class ImagePicker {
    static final String GALLERY = "com.talsabex.camera.gallery.common.GalleryActivity";
    static final String EXTRA_PACKAGE_NAME = "com.jb.zcamera.extra.PACKAGE_NAME";

    private static Intent gallery(Context context, String action) {
        // setClassName makes the intent explicit, so the action only tells the gallery which mode
        // to run; for example, the mode PICK_TO_EDIT gives the action
        // com.talsabex.camera.action.PICK_TO_EDIT.
        Intent intent = new Intent("com.talsabex.camera.action." + action).setClassName(context, GALLERY);
        // Android requires a new task when an activity is started from a context that is not an
        // activity, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Pictures for a new collage. */
    public static void pickForCollage(Activity activity) {
        activity.startActivity(gallery(activity, "SELECT_IMAGE_TO_COLLAGE"));
    }

    /** A picture to edit. */
    public static void pickForEdit(Context context) {
        context.startActivity(gallery(context, "PICK_TO_EDIT"));
    }

    /** A picture to edit with the sticker package added. */
    public static void pickForSticker(Activity activity, String stickerPkg) {
        activity.startActivity(gallery(activity, "PICK_TO_ADD_STICKER_EDIT").putExtra(EXTRA_PACKAGE_NAME, stickerPkg));
    }

    /** One picture to replace a collage cell; the result holds a BitmapBean under "images". */
    public static void pickImage(Activity activity, int requestCode) {
        activity.startActivityForResult(gallery(activity, "CHANGE_IMAGE_TO_COLLAGE"), requestCode);
    }

    /** A picture to use the store item (a pip frame, or a filter) on. */
    public static void pickImage(Activity activity, boolean isPip, String pkg, String name) {
        Intent intent = gallery(activity, isPip ? "PICK_TO_PIP_EDIT" : "PICK_TO_EDIT");
        intent.putExtra(EXTRA_PACKAGE_NAME, pkg).putExtra("extra_name", name);
        activity.startActivity(intent);
    }
}
