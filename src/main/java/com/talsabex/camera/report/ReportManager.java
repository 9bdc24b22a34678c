/*
 * Logs one usage event per screen through EventTracker, from one shared instance. The gallery
 * report is the event report_gallery.
 */
package com.talsabex.camera.report;

import com.talsabex.camera.background.pro.EventTracker;

/**
 * Usage reports of the app's screens, recorded with the app's statistics.
 */
public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void sendGalleryReport() {
        EventTracker.logEvent("report_gallery");
    }
}
