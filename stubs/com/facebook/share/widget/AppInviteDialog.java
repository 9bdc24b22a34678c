// Stand-in for the Facebook SDK (com.facebook:facebook-android-sdk): the app invite opens the
// stand-in Facebook screen, where the person sends or cancels the invite; the outcome reaches the
// callback through the CallbackManager it was registered on.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final int REQUEST_INVITE = 0xFB02;

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow() {
        // Only whether the SDK is initialized counts here; the SDK instead checks that the
        // Facebook app or its web fallback can show invites.
        return FacebookSdk.isInitialized();
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback callback) {
        ((CallbackManager.Registry) callbackManager).registerCallback(REQUEST_INVITE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Result());
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(AppInviteContent content) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_MESSAGE, "Invite your friends to " + content.getApplinkUrl()),
                REQUEST_INVITE);
    }

    public static final class Result {
    }
}
