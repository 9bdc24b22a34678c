/*
 * Checks a file's first six bytes against the two GIF signatures.
 */
package com.jb.gosms.gif;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GIF helpers.
 */
public class GifUtils {
    /** Whether the file starts with a GIF header ("GIF87a" or "GIF89a"). */
    public static boolean isGifFile(String path) {
        byte[] header = new byte[6];
        try (InputStream in = new FileInputStream(path)) {
            // A file shorter than six bytes, or a missing or unreadable one, gives false.
            if (in.read(header) != header.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        String magic = new String(header);
        return magic.equals("GIF87a") || magic.equals("GIF89a");
    }
}
