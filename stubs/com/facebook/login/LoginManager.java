// Stand-in for the Facebook SDK's login (com.facebook:facebook-android-sdk): the login opens the
// stand-in Facebook screen, where the person types an account; that account is then logged in.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

public class LoginManager {
    public static final int REQUEST_LOGIN = 0xFB01;
    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void logIn(Activity activity) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_LOGIN, true), REQUEST_LOGIN);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<String> callback) {
        ((CallbackManager.Registry) callbackManager).registerCallback(REQUEST_LOGIN, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (callback != null) {
                    callback.onSuccess(data.getStringExtra(FacebookActivity.EXTRA_ACCOUNT));
                }
            } else if (callback != null) {
                callback.onCancel();
            }
        });
    }
}
