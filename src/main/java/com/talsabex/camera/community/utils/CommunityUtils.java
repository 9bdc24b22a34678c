/*
 * Keeps the community account id in the app's default shared preferences, and provides shared
 * screen helpers. saveAccount writes the id, and getAccountId and getLoginAccountId both read it.
 * startLogin opens the sign-in screen from the application context. initTitleBar and setupTitleBar
 * both fill a title bar and make its back button finish the activity.
 */
package com.talsabex.camera.community.utils;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.CameraApp;
import com.talsabex.camera.standin.SignInActivity;

/**
 * The community's signed-in account (kept in the default preferences) and its common screen parts.
 */
public class CommunityUtils {
    /**
     * Preference key for the account id. Readers and writers must use this same key.
     */
    private static final String PREF_ACCOUNT_ID = "community_account_id";

    /** The signed-in account's id, "" when nobody is signed in. */
    public static String getAccountId() {
        // Reads through the application context, so no activity is needed.
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication())
                .getString(PREF_ACCOUNT_ID, "");
    }

    public static String getLoginAccountId() {
        return getAccountId();
    }

    /** Keeps the account that the sign-in returned. */
    public static void saveAccount(String accountId) {
        // apply writes to disk in the background, while the in-memory value is visible to
        // getAccountId at once.
        PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).edit()
                .putString(PREF_ACCOUNT_ID, accountId).apply();
    }

    /** Opens the sign-in screen. */
    public static void startLogin() {
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        CameraApp.getApplication().startActivity(new Intent(CameraApp.getApplication(), SignInActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Fills a community title bar (layout community_title_bar): its title, and back closes the screen. */
    public static void initTitleBar(final Activity activity, RelativeLayout titleBar, String title) {
        ((TextView) titleBar.findViewById(R.id.community_title)).setText(title);
        titleBar.findViewById(R.id.community_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the activity that owns the bar.
                activity.finish();
            }
        });
    }

    public static void setupTitleBar(Activity activity, RelativeLayout titleBar, String title) {
        initTitleBar(activity, titleBar, title);
    }
}
