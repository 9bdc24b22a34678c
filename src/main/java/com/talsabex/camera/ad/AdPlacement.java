/*
 * Holds the placement names passed to the ad SDK. AdManager and AdLoader pick one per load call,
 * so changing a value changes the placement requested.
 */
package com.talsabex.camera.ad;

/**
 * The app's ad placements, as the ad service names them.
 */
public class AdPlacement {
    public static final String FILTER_STORE = "filter_store";
    public static final String VIDEO_TAB = "filter_video";
    public static final String CLICK_TAB = "filter_video_click";
    public static final String STICKER_DETAIL = "sticker_detail";
    public static final String GALLERY_EXIT = "gallery_exit";
}
