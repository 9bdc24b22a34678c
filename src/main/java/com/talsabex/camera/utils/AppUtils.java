/*
 * Static helpers that check whether the app's own process is in the foreground, return to the main
 * activity, record a preference flag, and open the app's web pages in whatever app handles view
 * intents.
 */
package com.talsabex.camera.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talsabex.camera.camera.MainActivity;

import java.util.List;

public class AppUtils {
    /** The app's pages on the web. */
    static final String FOLLOW_URL = "https://www.example.com/camera";
    static final String PRIVACY_URL = "https://www.example.com/camera/privacy";

    /** True while one of the app's screens is in front of the user. */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                // Only the process named like the package is considered, and the first such entry
                // decides. A missing manager or process list gives false.
                if (p.processName.equals(context.getPackageName())) {
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same check as isAppForeground.
     */
    public static boolean isAppVisible(Context context) {
        return isAppForeground(context);
    }

    /** Back to the app's main screen, closing the screens above it. */
    public static void backToHome(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing main activity in the task.
        // SINGLE_TOP lets that instance receive the intent through onNewIntent rather than being
        // recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /** Notes that the gallery was opened from its home-screen shortcut. */
    public static void markShortcutEntry() {
        // apply() writes in the background. This is the only place the flag is set, and it is only
        // set to true.
        PrefUtils.prefs().edit().putBoolean("pref_shortcut_used", true).apply();
    }

    public static void openFollowPage(Context context) {
        openUrl(context, FOLLOW_URL);
    }

    public static void openPrivacyPage(Context context) {
        openUrl(context, PRIVACY_URL);
    }

    static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser
        }
    }
}
