/*
 * Sends the user from a pushed screen to MainActivity's home page in a fresh task.
 */
package com.talsabex.camera.push;

import android.app.Activity;
import android.content.Intent;

import com.talsabex.camera.camera.MainActivity;

/** Where a screen opened from a push message goes back to. */
public class PushNavigator {

    /** Opens the app's main screen on its home page, so leaving the pushed screen lands there. */
    public static void backToMain(Activity activity) {
        // FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK drops every screen of the task
        // before MainActivity starts, so it becomes the only screen left.
        Intent intent = new Intent(activity, MainActivity.class)
                .putExtra(MainActivity.EXTRA_PAGE, MainActivity.PAGE_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
