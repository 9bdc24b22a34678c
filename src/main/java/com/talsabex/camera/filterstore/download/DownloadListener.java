/*
 * Lets screens follow downloads per package. Each default method only forwards to its partner, so
 * an implementation overrides at least one of getWatchedPackage and getPackageName, and at least
 * one of onFail and onFailed.
 */
package com.talsabex.camera.filterstore.download;

/**
 * Hears of the downloads of one package, on the main thread. A screen names the package that it
 * watches (either name) and hears of failures under either name.
 */
public interface DownloadListener {
    default String getWatchedPackage() {
        return getPackageName();
    }

    default String getPackageName() {
        return getWatchedPackage();
    }

    /** The owner's class name, with which all of a screen's listeners are removed. */
    String getOwner();

    /** percent: 0 to 100, 100 when the pack is installed. */
    void onProgress(String packageName, int percent);

    default void onFail(String packageName) {
        onFailed(packageName);
    }

    default void onFailed(String packageName) {
        onFail(packageName);
    }
}
