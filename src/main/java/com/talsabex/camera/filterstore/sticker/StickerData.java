/*
 * A store sticker pack read from JSON through ExtraModule. It adds the gif URLs, the local zip
 * path, the category and the install flags that the sticker screens check.
 */
package com.talsabex.camera.filterstore.sticker;

import com.talsabex.camera.extra.module.ExtraModule;

import org.json.JSONObject;

/**
 * A sticker pack of the store. Category 0 is a pack that is an app of its own, category 1 a zip
 * that the app downloads and unpacks (apk status 1: downloaded in the app).
 */
public class StickerData extends ExtraModule {
    protected String[] gifs;
    protected String zipPath;
    protected int category = 1;
    /**
     * Both fields default to 1, and nothing here changes apkStatus, so getApkStatus gives 1 unless
     * a subclass sets it.
     */
    protected int apkStatus = 1;
    protected boolean apkInstalled, zipInstalled;

    public StickerData() {
    }

    public StickerData(JSONObject json) {
        super(json);
        gifs = strings(json.optJSONArray("gifs"));
    }

    /** URLs of the pack's animated stickers, or null. */
    public String[] getGifs() { return gifs; }
    public String getZipPath() { return zipPath; }
    public void setZipPath(String zipPath) { this.zipPath = zipPath; }
    public boolean isCategory(int category) { return this.category == category; }
    public int getApkStatus() { return apkStatus; }
    public void setApkInstalled(boolean installed) { apkInstalled = installed; }
    public void setZipInstalled(boolean installed) { zipInstalled = installed; }
    /**
     * A pack counts as installed if either its app form or its zip form is; each flag is set
     * separately by its own setter.
     */
    public boolean isInstalled() { return apkInstalled || zipInstalled; }
}
