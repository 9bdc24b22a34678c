/*
 * Integer codes for a BitmapBean's mType, with a check for the image code.
 */
package com.talsabex.camera.image;

/**
 * The kinds of media a BitmapBean holds (its mType).
 */
public class MediaTypes {
    public static final int IMAGE = 2;
    public static final int VIDEO = 3;

    public static boolean isImage(int type) {
        return type == IMAGE;
    }
}
