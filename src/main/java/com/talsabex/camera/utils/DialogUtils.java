/*
 * Builds, configures and shows spinner progress dialogs, and returns them so the caller can
 * dismiss them later.
 */
package com.talsabex.camera.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogUtils {

    /** Shows a spinning progress dialog and returns it. */
    public static ProgressDialog showProgressDialog(Activity activity, boolean cancelable, boolean cancelOnTouchOutside) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // The dialog is already showing on return, so the activity must still be running. Nothing
        // here dismisses it.
        dialog.show();
        return dialog;
    }

    public static ProgressDialog showDefaultProgressDialog(Activity activity) {
        return showProgressDialog(activity, false, false);
    }
}
