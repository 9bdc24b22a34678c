/*
 * Uploads a local file to the community server under the signed-in account. The read and the post
 * run on the server connection's executor, and the result is posted back to the main looper, so
 * the callback can touch views.
 */
package com.talsabex.camera.community.utils;

import android.os.Handler;
import android.os.Looper;

import com.talsabex.camera.community.activity.ConfirmReleaseActivity;
import com.talsabex.camera.filterstore.utils.ServerConnection;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/**
 * Uploads of the signed-in account's files to the community server.
 */
public class CommunityApi {
    /**
     * Uploads the file at path in the background; the callback comes on the main thread with the
     * same type and path and the uploaded file's URL, or a failure.
     */
    public static void upload(final int type, final String path, final ConfirmReleaseActivity.UploadCallback callback) {
        // Bound to the main looper explicitly, so results reach the main thread even when upload
        // is called from another thread.
        final Handler main = new Handler(Looper.getMainLooper());
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    File file = new File(path);
                    // The whole file is read into memory and posted together with the account id,
                    // the type and the file's name.
                    JSONObject reply = ServerConnection.post("/community/upload", Files.readAllBytes(file.toPath()),
                            "account", CommunityUtils.getAccountId(), "type", type, "name", file.getName());
                    // Only a reply with code 1 counts as success. Any other code, a missing url,
                    // or an exception while reading or posting leaves url null.
                    if (reply.optInt("code") == 1) {
                        url = reply.getString("url");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy that the inner Runnable can capture.
                final String uploadedUrl = url;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null url means failure. Success passes type and path back unchanged,
                        // so the caller can match the reply to its request.
                        if (uploadedUrl != null) {
                            callback.onUploadSuccess(type, path, uploadedUrl);
                        } else {
                            callback.onUploadFailed();
                        }
                    }
                });
            }
        });
    }
}
