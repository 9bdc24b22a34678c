/*
 * Replaces entries in a picture list by matching id.
 */
package com.talsabex.camera.community.utils;

import com.talsabex.camera.community.bean.Picture;

import java.util.List;

/**
 * Helpers for lists of community pictures.
 */
public class ListUtils {
    /** Puts picture in place of the item with the same id. */
    public static void updateItem(List<Picture> list, Picture picture) {
        // Every item with a matching id is replaced, not just the first. A null picture leaves the
        // list untouched.
        for (int i = 0; picture != null && i < list.size(); i++) {
            if (list.get(i).getId() == picture.getId()) {
                list.set(i, picture);
            }
        }
    }
}
