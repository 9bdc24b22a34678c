/*
 * Process-wide owner of the community's progress dialog, so one screen can show it and another can
 * close it. It also shows the sign-in prompt.
 */
package com.talsabex.camera.community.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.mini.ygy.photo.four.R;

/**
 * The community's dialogs: one progress dialog at a time, and the request to sign in.
 */
public class ShareDialogManager {
    private static final ShareDialogManager INSTANCE = new ShareDialogManager();
    private ProgressDialog progress;

    public static ShareDialogManager getInstance() {
        return INSTANCE;
    }

    public void showProgress(Activity activity) {
        // Closes any earlier progress dialog first, so at most one is ever held.
        dismiss();
        // Indeterminate and not cancelable, so only dismiss closes it.
        progress = ProgressDialog.show(activity, null, activity.getString(R.string.community_publishing), true, false);
    }

    public void dismiss() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        // Cleared even when the dialog is not showing, so the manager holds no dialog after
        // dismiss.
        progress = null;
    }

    public boolean isShowing() {
        return progress != null && progress.isShowing();
    }

    /** Asks the person to sign in; yes opens the sign-in. */
    public void showLoginDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.community_login_first)
                .setPositiveButton(R.string.community_sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The sign-in screen is started from the application context, not from
                        // this activity.
                        CommunityUtils.startLogin();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
