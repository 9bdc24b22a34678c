/*
 * Keeps the private box's lock state in static fields shared by the whole app. lock marks the box
 * locked and calls requestUnlock, which starts the password screen by class name. The asking flag
 * blocks duplicate screens until a lifecycle callback, registered once through tracking, sees that
 * screen destroyed. Nothing shown here sets locked back to false.
 */
package com.talsabex.camera.gallery.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talsabex.camera.gallery.encrypt.PasswordStore;
import com.talsabex.camera.gallery.privatebox.PasswordRecord;

/**
 * Whether the private box must ask for its password before it shows anything. It starts locked,
 * locks again when the screen goes off or the app is left, and opens when the password is
 * confirmed or reset.
 */
public class PrivateBoxLock {
    /**
     * Named as a string, so this class starts and recognises the screen without a compile-time
     * reference to it.
     */
    private static final String CONFIRM_ACTIVITY = "com.talsabex.camera.gallery.view.ConfirmPasswordActivity";
    public static boolean locked = true;
    private static boolean asking;
    private static boolean tracking;

    /**
     * Locks the box and asks for the password over the given screen, unless no password is set or
     * the screen is the password screen itself.
     */
    public static void lock(Activity activity) {
        PasswordRecord record = PasswordStore.getInstance().getRecord();
        // The password screen itself is skipped, which would otherwise stack a second copy over
        // itself. No record or no password set means there is nothing to ask.
        if (CONFIRM_ACTIVITY.equals(activity.getClass().getName()) || record == null || !record.isPasswordSet()) {
            return;
        }
        locked = true;
        requestUnlock(activity);
    }

    /**
     * Opens the password screen; leaving it without the password leads back to the gallery. A
     * second request while that screen is still open is dropped.
     */
    public static void requestUnlock(Context context) {
        // Stays true from the start request until the password screen is destroyed.
        if (asking) {
            return;
        }
        // Registered before the screen is started so that its destruction is always seen.
        trackConfirmScreen(context);
        Intent intent = new Intent().setClassName(context, CONFIRM_ACTIVITY);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        asking = true;
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // Reset when the start fails; otherwise every later request would be dropped.
            asking = false;
        }
    }

    private static void trackConfirmScreen(Context context) {
        if (tracking) {
            return;
        }
        // Set before registering, so the callbacks are registered only once per process.
        tracking = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (CONFIRM_ACTIVITY.equals(activity.getClass().getName())) {
                    // Matched by class name, so destroying any instance of the password screen
                    // clears the flag.
                    asking = false;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
