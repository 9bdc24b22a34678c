package com.talsabex.camera.filterstore.imageloade;

import android.graphics.Bitmap;

import com.talsabex.camera.CameraApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app keeps pictures that it saves for its own use.
 */
public class BitmapSaver {
    /** A writable folder under the app's external files dir. */
    public static String getStorageDir() {
        File dir = new File(CameraApp.getApplication().getExternalFilesDir(null), "pictures");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A new timestamped .jpg name. */
    public static String getFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }

    /** The folder of the store's filter zips. */
    public static String getRootPath() {
        File dir = new File(CameraApp.getApplication().getExternalFilesDir(null), "filters");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The file the share picture is written to (the same file each time). */
    public static String getShareImagePath() {
        return new File(getStorageDir(), "share.png").getAbsolutePath();
    }

    /** Writes the bitmap as a new JPEG in the storage dir; its path, or null. */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(getStorageDir(), getFileName());
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static String save(Bitmap bitmap) {
        return saveBitmap(bitmap);
    }
}
