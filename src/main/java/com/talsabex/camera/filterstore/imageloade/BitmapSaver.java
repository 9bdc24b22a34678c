/*
 * Gives the folders and file names for pictures the app writes: a pictures folder and a filters
 * folder under the app's external files dir. JPEGs are saved into the pictures folder through
 * ImageUtils.
 */
package com.talsabex.camera.filterstore.imageloade;

import android.graphics.Bitmap;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.image.ImageUtils;

import java.io.File;

/**
 * Where the app keeps pictures that it saves for its own use.
 */
public class BitmapSaver {
    /** A writable folder under the app's external files dir. */
    public static String getStorageDir() {
        File dir = new File(CameraApp.getApplication().getExternalFilesDir(null), "pictures");
        // Called on every lookup so the folder exists before a caller writes into it. The result
        // of mkdirs is not checked.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A new timestamped .jpg name. */
    public static String getFileName() {
        return ImageUtils.formatTime(System.currentTimeMillis()) + ".jpg";
    }

    /** The folder of the store's filter zips. */
    public static String getRootPath() {
        File dir = new File(CameraApp.getApplication().getExternalFilesDir(null), "filters");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The file the share picture is written to (the same file each time). */
    public static String getShareImagePath() {
        // The path is the same every time, so each share picture overwrites the one before.
        return new File(getStorageDir(), "share.png").getAbsolutePath();
    }

    /** Writes the bitmap as a new JPEG in the storage dir; its path, or null. */
    public static String saveBitmap(Bitmap bitmap) {
        File file = new File(getStorageDir(), getFileName());
        // Splits the file back into folder and name for ImageUtils. A false result gives null
        // rather than a path to a file that was not written.
        return ImageUtils.saveBitmapToFile(CameraApp.getApplication(), bitmap, file.getParent(), file.getName())
                ? file.getAbsolutePath() : null;
    }

    public static String save(Bitmap bitmap) {
        return saveBitmap(bitmap);
    }
}
