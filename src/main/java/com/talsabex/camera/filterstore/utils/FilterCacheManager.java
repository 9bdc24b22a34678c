/*
 * Keeps store lists as Java-serialized files, named by their key, in a "store" folder under the
 * app's cache folder. putCache writes a file and getCache reads it back. Both swallow their
 * failures, so a missing or broken cache simply means there is no cached answer.
 */
package com.talsabex.camera.filterstore.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** The store's last answers, kept in the cache folder so that a screen can show them at once. */
public class FilterCacheManager {
    private final File dir;

    private FilterCacheManager(Context context) {
        dir = new File(context.getCacheDir(), "store");
        dir.mkdirs();
    }

    /**
     * Each call makes a new manager, but all of them use the same folder and so see the same
     * files.
     */
    public static FilterCacheManager getInstance(Context context) {
        return new FilterCacheManager(context);
    }

    /** The object kept under the key, or null. */
    public Object getCache(String key) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, key)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public void putCache(String key, Serializable value) {
        // An existing file under the key is overwritten; if writing fails partway, the partial
        // file later reads back as null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
