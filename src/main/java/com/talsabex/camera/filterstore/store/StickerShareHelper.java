/*
 * Wraps FacebookHelper for sticker sharing. loginFacebook starts the login, and the Activity
 * passes the login's result to onActivityResult, which reports it through a ShareActionCallback.
 * shareToFacebook then posts the pack's link.
 */
package com.talsabex.camera.filterstore.store;

import android.app.Activity;
import android.content.Intent;

import com.talsabex.camera.facebooksdk.FacebookHelper;
import com.talsabex.camera.facebooksdk.FacebookShareCallback;

/** Shares a sticker pack's link on Facebook, after the person logs in there. */
public class StickerShareHelper {
    private final FacebookHelper facebookHelper;

    public StickerShareHelper(Activity activity) {
        facebookHelper = new FacebookHelper(activity);
    }

    public interface ShareActionCallback {
        void onLoginSuccess();

        void onLoginFailed();

        void onCancel();
    }

    public void loginFacebook(Activity activity) {
        facebookHelper.login(activity);
    }

    /** The login's result: success, cancel, or failure. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, ShareActionCallback callback) {
        // The result goes to the SDK's callback manager first, so that the login is handled before
        // the callback reacts.
        facebookHelper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        // requestCode isn't checked, so any result routed here reaches one of the three callbacks,
        // and every code other than RESULT_OK or RESULT_CANCELED counts as a failure.
        if (resultCode == Activity.RESULT_OK) {
            callback.onLoginSuccess();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onLoginFailed();
        }
    }

    /** Shares the link with the message; Facebook's link share takes a picture, not the title or extra. */
    public void shareToFacebook(String title, String message, String url, Object extra) {
        // No share callback is given, so the outcome of the share is never reported back.
        facebookHelper.shareLink(null, url, message, (FacebookShareCallback) null);
    }
}
