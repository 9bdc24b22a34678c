/*
 * Stores pip frames in the same packs table under its own kind. Their files go in a "pips" folder
 * of the app's external files, with frame.png as each pack's main file; everything else comes from
 * LocalFilterStore.
 */
package com.talsabex.camera.filterstore.db;

import com.talsabex.camera.CameraApp;

import java.io.File;

/** The pip frames that the person has from the store, kept as the filters are (pip.json, frame.png). */
public class PipFilterStore extends LocalFilterStore {
    static final int KIND_PIP = 4;
    private static PipFilterStore instance;

    private PipFilterStore() {
        super(KIND_PIP);
    }

    public static synchronized PipFilterStore getInstance() {
        if (instance == null) {
            instance = new PipFilterStore();
        }
        return instance;
    }

    @Override
    protected String mainFile() {
        return "frame.png";
    }

    @Override
    protected File rootDir() {
        // The folder is made on every call, so it exists before any zip is written or unpacked
        // there.
        File dir = new File(CameraApp.getApplication().getExternalFilesDir(null), "pips");
        dir.mkdirs();
        return dir;
    }
}
