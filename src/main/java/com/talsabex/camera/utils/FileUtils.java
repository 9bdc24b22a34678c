/*
 * Recognises files in the save folder, derives edit names, and copies folder trees while counting
 * each copied file. copyFiles calls copyFolder for each source, which recurses through subfolders
 * and streams each file with copy. Any failure stops the work at once and returns false, leaving
 * whatever was already copied.
 */
package com.talsabex.camera.utils;

import com.talsabex.camera.gallery.common.GalleryActivity;
import com.talsabex.camera.gallery.util.PathUtils;
import com.talsabex.camera.storage.FileStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /** A picture in the app's own save folder, i.e. one the app saved before. */
    public static boolean isSpecialPath(String path) {
        if (path == null) {
            return false;
        }
        // The trailing separator stops a sibling folder whose name starts the same way from
        // matching, and the folder itself does not match either.
        String dir = new File(FileStorage.getSaveDir()).getAbsolutePath() + File.separator;
        return new File(path).getAbsolutePath().startsWith(dir);
    }

    /** The name for an edit of such a picture: "-edit" before the extension. */
    public static String toSpecialFileName(String name) {
        int dot = name.lastIndexOf('.');
        // The last dot marks the extension: "a.b.png" becomes "a.b-edit.png", and "raw" becomes
        // "raw-edit".
        return dot < 0 ? name + "-edit" : name.substring(0, dot) + "-edit" + name.substring(dot);
    }

    /**
     * Copies each folder, under its own name, into destDir (a folder that does not exist is
     * skipped) and writes the tag as destDir's key (PathUtils.getFileKey). The counter goes up
     * once per file copied.
     */
    public static boolean copyFiles(String[] srcDirs, String destDir, GalleryActivity.ProgressCounter counter, String tag) {
        for (String srcDir : srcDirs) {
            File src = new File(srcDir);
            if (src.isDirectory() && !copyFolder(srcDir, new File(destDir, src.getName()).getPath(), counter)) {
                return false;
            }
        }
        // The key file is written only after every existing source folder has copied. mkdirs
        // creates destDir even when no source folder existed.
        new File(destDir).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(destDir, PathUtils.KEY_FILE))) {
            out.write(tag.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies what src holds into dst, folders included.
     */
    public static boolean copyFolder(String src, String dst, GalleryActivity.ProgressCounter counter) {
        File[] children = new File(src).listFiles();
        // listFiles gives null when src is not a readable folder. dst is created if it is missing.
        if (children == null || !(new File(dst).isDirectory() || new File(dst).mkdirs())) {
            return false;
        }
        for (File child : children) {
            File target = new File(dst, child.getName());
            if (child.isDirectory()) {
                if (!copyFolder(child.getPath(), target.getPath(), counter)) {
                    return false;
                }
                continue;
            }
            // An existing target file is overwritten.
            try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            } catch (IOException e) {
                return false;
            }
            // A file is counted only after it has copied fully; folders themselves are not
            // counted.
            counter.increment();
        }
        return true;
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int n;
        // read returns -1 at the end of input. The streams are left open for the caller to close.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
