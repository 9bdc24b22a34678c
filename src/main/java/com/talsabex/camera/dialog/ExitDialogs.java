/*
 * Decides when the exit prompt on BACK may appear, and shows it. Saves, download clicks and the
 * shot counter all set one persisted trigger flag. canShow then needs that flag set, the shown
 * flag still clear, no prompt on screen and an activity that is not finishing. show sets the shown
 * flag, so the prompt appears at most once per install.
 */
package com.talsabex.camera.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.utils.PrefUtils;

/**
 * The exit dialog asked on BACK. It is offered once, after the user has done something worth
 * coming back for: saved a picture, started a download, or taken a few shots.
 */
public class ExitDialogs {
    static final int SHOTS_BEFORE_EXIT_DIALOG = 3;

    /**
     * The last dialog built by show, kept only so isDisplayed can tell whether it is still on
     * screen.
     */
    private static AlertDialog displayed;

    private static boolean get(String key) {
        return PrefUtils.prefs().getBoolean(key, false);
    }

    private static void set(String key) {
        PrefUtils.prefs().edit().putBoolean(key, true).apply();
    }

    /** Marks the first successful save. */
    public static void trigger() { set("pref_exit_triggered"); }

    public static boolean hasTriggered() { return get("pref_exit_triggered"); }

    public static void onImageSave() { trigger(); }

    public static void onDownloadClicked() { trigger(); }

    /**
     * The count persists across sessions. The first and second shots only count, the third sets
     * the trigger, and later shots set it again with no further effect.
     */
    public static void recordShot() {
        int shots = PrefUtils.prefs().getInt("pref_exit_shots", 0) + 1;
        PrefUtils.prefs().edit().putInt("pref_exit_shots", shots).apply();
        if (shots >= SHOTS_BEFORE_EXIT_DIALOG) {
            trigger();
        }
    }

    public static boolean hasShown() { return get("pref_exit_shown"); }

    public static boolean isDisplayed() { return displayed != null && displayed.isShowing(); }

    public static boolean canShow(Activity activity) {
        return hasTriggered() && !hasShown() && !isDisplayed() && !activity.isFinishing();
    }

    public static boolean shouldShow(Activity activity) { return canShow(activity); }

    /** Shows the dialog: OK closes the activity, Cancel stays. */
    public static void show(final Activity activity) {
        set("pref_exit_shown");
        // The shown flag is written before the dialog is built, so even a cancelled prompt is
        // never offered again. Cancel has no listener and only closes the dialog.
        displayed = new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
