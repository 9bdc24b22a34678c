/*
 * Gives download screens a status object whose methods, from construction through release, all
 * return at once without doing anything. Callers may call them in any order, or not at all.
 */
package com.talsabex.camera.filterstore;

import android.app.Activity;

/**
 * The download status panel, which shows an ad while a pack downloads when the ad switch is on.
 * The ad service never has an ad to show here, so the screen's own progress is the status.
 */
public class FilterStatusHelper {
    public FilterStatusHelper(Activity activity) {
    }

    public void showDownloading() {
    }

    public void startDownload() {
    }

    public void startDownload(boolean free) {
    }

    public void updateProgress(int progress) {
    }

    public void onDownloadFailed() {
    }

    public void destroy() {
    }

    public void release() {
    }
}
