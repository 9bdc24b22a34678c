/*
 * Resolves the folders the app writes to: the save folder named by CameraSettings and a temp
 * folder under the app's cache. Both are created on demand.
 */
package com.talsabex.camera.storage;

import android.content.Context;
import android.net.Uri;

import com.talsabex.camera.camera.CameraSettings;

import java.io.File;

/**
 * Where the app saves pictures and keeps temporary files.
 */
public class FileStorage {

    /** Told when a saved file has been written and registered; may come on any thread. */
    public interface MediaScanCallback {
        void onScanCompleted(String path, Uri uri, int code);
    }

    /** The save folder (the camera's save-folder setting), created if missing. */
    public static String getSaveDir() {
        File dir = new File(CameraSettings.getSavePath());
        // mkdirs does nothing when the folder already exists, and the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Same folder as getSaveDir(), under another name.
     */
    public static String getSaveDirPath() { return getSaveDir(); }

    public static String getSaveDirectory() { return getSaveDir(); }

    public static File getTempDir(Context context) {
        // A subfolder named temp inside the app's cache folder, which the system may clear.
        File dir = new File(context.getCacheDir(), "temp");
        dir.mkdirs();
        return dir;
    }
}
