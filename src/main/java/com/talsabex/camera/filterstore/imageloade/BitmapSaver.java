package com.talsabex.camera.filterstore.imageloade;

import com.talsabex.camera.CameraApp;

import java.io.File;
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
}
