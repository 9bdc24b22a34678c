/*
 * Holds a CallbackManager for one screen and registers it with the shared LoginManager at
 * construction, with no login callback of its own. Each share method hands ShareApi.share a link,
 * a picture or video path and a text. The caller's FacebookShareCallback is wrapped so that
 * success reaches onSuccess, while both cancel and error reach onFailure.
 */
package com.talsabex.camera.facebooksdk;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;

/**
 * The app's way to Facebook: login (its result comes back through the screen's onActivityResult,
 * which hands it to getCallbackManager()) and sharing of links, pictures and videos.
 */
public class FacebookHelper {
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookHelper(Activity activity) {
        LoginManager.getInstance().registerCallback(callbackManager, null);
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void login(Activity activity) {
        LoginManager.getInstance().logIn(activity);
    }

    /**
     * @param picture the picture of the link, a file path or address (may be empty)
     */
    public void shareLink(String picture, String linkUrl, String content, FacebookShareCallback callback) {
        ShareApi.share(linkUrl, picture, content, toFacebookCallback(callback));
    }

    /** Shares a picture (a file path or address) with a link and a caption. */
    public void sharePhoto(String pathOrUrl, String linkUrl, String caption, FacebookShareCallback callback) {
        ShareApi.share(linkUrl, pathOrUrl, caption, toFacebookCallback(callback));
    }

    public void shareVideo(String localPath, String text, FacebookShareCallback callback) {
        // A video share passes no link.
        ShareApi.share(null, localPath, text, toFacebookCallback(callback));
    }

    private static FacebookCallback<String> toFacebookCallback(final FacebookShareCallback callback) {
        // With no caller callback the share runs without one, so its outcome is not reported.
        if (callback == null) {
            return null;
        }
        return new FacebookCallback<String>() {
            @Override
            public void onSuccess(String shared) {
                callback.onSuccess();
            }

            @Override
            public void onCancel() {
                // A cancelled share is reported the same way as an error, so callers cannot tell
                // the two apart.
                callback.onFailure();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure();
            }
        };
    }
}
