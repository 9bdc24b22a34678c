/*
 * Works recursively on folders. Deleting goes depth-first, since a folder can only be removed once
 * it is empty. Moving renames where it can and falls back to copying. Failed deletes are not
 * reported.
 */
package com.talsabex.camera.image.folder;

import com.talsabex.camera.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Deleting, emptying and moving folders.
 */
public class FolderUtils {

    public static void deletePath(String path) {
        deleteFolder(new File(path));
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFolder(File file) {
        // For a plain file listFiles gives null, so only the delete below runs.
        cleanFolder(file);
        file.delete();
    }

    /**
     * Deletes what a folder holds and keeps the folder.
     */
    public static void cleanFolder(String path) {
        cleanFolder(new File(path));
    }

    private static void cleanFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
    }

    /**
     * Moves everything in src into dst, merging into folders that exist there.
     */
    public static void moveFolder(String src, String dst) {
        File[] children = new File(src).listFiles();
        if (children == null) {
            return;
        }
        // When src lists nothing, the method has already returned, so dst is not created.
        new File(dst).mkdirs();
        for (File child : children) {
            File target = new File(dst, child.getName());
            if (child.isDirectory()) {
                // A folder whose target already exists is merged by recursing. The same happens
                // when the rename fails, and the emptied source folder is then removed.
                if (target.exists() || !child.renameTo(target)) {
                    moveFolder(child.getPath(), target.getPath());
                    child.delete();
                }
            } else if (!child.renameTo(target)) {
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(target)) {
                    FileUtils.copy(in, out);
                } catch (IOException e) {
                    // On a copy failure the source file stays in place and the loop goes on.
                    continue;
                }
                child.delete();
            }
        }
    }
}
