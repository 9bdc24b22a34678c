// Stand-in for the Facebook SDK's sharing (com.facebook:facebook-android-sdk): a share of a link
// (http or https) and/or a picture or video (a readable file or an http(s) address) succeeds; a
// share of anything else fails. The outcome reaches the callback on the main thread.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.io.File;

public final class ShareApi {
    /** What the last successful share posted: {link, media, text}; null before one. */
    public static String[] lastPost;

    /**
     * @param link  the page to share, or null
     * @param media a picture or video file path or address, or null
     * @param text  the text that goes with the share
     */
    public static void share(String link, String media, String text, final FacebookCallback<String> callback) {
        final String error;
        // Only the link's form and whether a local file is readable are checked, and nothing is
        // posted, unlike the SDK, which shares through the Graph API.
        if (TextUtils.isEmpty(link) && TextUtils.isEmpty(media)) {
            error = "nothing to share";
        } else if (!TextUtils.isEmpty(link) && !isWebAddress(link)) {
            error = "not a web address: " + link;
        } else if (!TextUtils.isEmpty(media) && !isWebAddress(media) && !new File(media).canRead()) {
            error = "no such file: " + media;
        } else {
            error = null;
        }
        final String shared = TextUtils.isEmpty(link) ? media : link;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                lastPost = new String[]{link, media, text};
            }
            if (callback == null) {
                return;
            }
            if (error == null) {
                callback.onSuccess(shared);
            } else {
                callback.onError(new FacebookException(error));
            }
        });
    }

    private static boolean isWebAddress(String s) {
        return s.startsWith("http://") || s.startsWith("https://");
    }
}
