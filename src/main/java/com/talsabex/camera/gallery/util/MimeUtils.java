/*
 * Normalises MIME strings and tests their top-level type. The type tests are case-sensitive prefix
 * checks, so they expect normalize's output.
 */
package com.talsabex.camera.gallery.util;

import java.util.Locale;

/**
 * MIME type checks for the type a picking app asks for.
 */
public class MimeUtils {

    /**
     * Lower case without parameters or spaces: "Image/JPEG; q=1" gives "image/jpeg".
     */
    public static String normalize(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int semicolon = mimeType.indexOf(';');
        if (semicolon != -1) {
            // Parameters are cut before trimming, so "image/png ; x=1" still ends as "image/png".
            mimeType = mimeType.substring(0, semicolon);
        }
        return mimeType.trim().toLowerCase(Locale.US);
    }

    public static boolean isImageType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideoType(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
