package com.talsabex.camera.utils;

import com.talsabex.camera.storage.FileStorage;

import java.io.File;

public class FileUtils {

    /** A picture in the app's own save folder, i.e. one the app saved before. */
    public static boolean isSpecialPath(String path) {
        if (path == null) {
            return false;
        }
        String dir = new File(FileStorage.getSaveDir()).getAbsolutePath() + File.separator;
        return new File(path).getAbsolutePath().startsWith(dir);
    }

    /** The name for an edit of such a picture: "-edit" before the extension. */
    public static String toSpecialFileName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name + "-edit" : name.substring(0, dot) + "-edit" + name.substring(dot);
    }
}
