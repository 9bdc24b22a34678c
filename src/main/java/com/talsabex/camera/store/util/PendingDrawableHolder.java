/*
 * One static slot shared by every caller; setting a new drawable replaces the previous one.
 */
package com.talsabex.camera.store.util;

import android.graphics.drawable.Drawable;

/** The picture a list row shows, handed to the details screen it opens as its first preview. */
public class PendingDrawableHolder {
    public static Drawable drawable;
}
