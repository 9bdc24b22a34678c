/*
 * Keeps a registry of the screens of this kind that are alive, from creation to destruction, and
 * passes the static notify calls on to each of them. notifyInstalled picks one of four hooks from
 * its two flags, and notifyThemeUpdated repaints through the theme and colour hooks. The install
 * and removal hooks do nothing here, so subclasses override the ones they need.
 */
package com.talsabex.camera.theme;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A themed screen that hears, while it is open, of the sticker packs and themes that the store
 * installs or removes and of the theme put in use.
 */
public class ZipInstalledNotifyActivity extends CustomThemeActivity {
    /**
     * A copy-on-write list lets a screen add or remove itself during a notification without
     * breaking the loop; each loop walks the list as it was when the loop began.
     */
    private static final List<ZipInstalledNotifyActivity> OPEN = new CopyOnWriteArrayList<ZipInstalledNotifyActivity>();

    /** Tells the open screens, on the main thread, that a pack's zip was installed or removed. */
    public static void notifyInstalled(String packageName, boolean theme, boolean installed) {
        for (ZipInstalledNotifyActivity activity : OPEN) {
            // theme chooses the theme or sticker hooks and installed chooses install or removal;
            // the second argument is always false from here.
            if (theme && installed) {
                activity.onThemeInstalled(packageName, false);
            } else if (theme) {
                activity.onThemeUninstalled(packageName, false);
            } else if (installed) {
                activity.onStickerInstalled(packageName, false);
            } else {
                activity.onStickerUninstalled(packageName, false);
            }
        }
    }

    /** Tells the open screens that the theme of the package is in use now. */
    public static void notifyThemeUpdated(String packageName) {
        for (ZipInstalledNotifyActivity activity : OPEN) {
            activity.onCurrentThemeUpdated(packageName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed before super.onDestroy, so only screens
        // between those two points get notifications.
        OPEN.add(this);
    }

    @Override
    protected void onDestroy() {
        OPEN.remove(this);
        super.onDestroy();
    }

    /** The theme in use changed: repaint. */
    public void onCurrentThemeUpdated(String packageName) {
        onThemeChanged();
        onColorChanged();
    }

    public void onThemeInstalled(String packageName, boolean replacing) {
    }

    public void onThemeUninstalled(String packageName, boolean replacing) {
    }

    public void onStickerInstalled(String packageName, boolean byUser) {
    }

    public void onStickerUninstalled(String packageName, boolean byUser) {
    }
}
