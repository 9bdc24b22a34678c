/*
 * Small path helpers: a video thumbnail for a path, and the key that names a folder, read from the
 * folder's own key file or taken from its name.
 */
package com.talsabex.camera.gallery.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PathUtils {
    /** The file in a folder that holds the folder's key (a backup's tag). */
    public static final String KEY_FILE = ".key";

    /** A video's thumbnail (kind: MediaStore's MINI_KIND 1 or MICRO_KIND 3), or null. */
    public static Bitmap getVideoThumbnail(String path, int kind) {
        // A null path gives null without asking ThumbnailUtils.
        return path == null ? null : ThumbnailUtils.createVideoThumbnail(path, kind);
    }

    /** The key written in the folder, else the name part of the path. */
    public static String getFileKey(String path) {
        if (path == null) {
            return null;
        }
        File key = new File(path, KEY_FILE);
        if (key.isFile()) {
            try {
                // Read as UTF-8 and trimmed, so a trailing newline in the file is not part of the
                // key.
                return new String(Files.readAllBytes(key.toPath()), StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                // fall back to the name
            }
        }
        // Also the result when the key file is missing or unreadable: "/x/Backup" gives "Backup".
        return new File(path).getName();
    }
}
