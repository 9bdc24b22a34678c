/*
 * Each request's URL is built from the stored base URL, the path and name-value pairs. read then
 * opens an HttpURLConnection, sends a body when there is one and reads the whole reply into bytes.
 * get and post parse those bytes as a UTF-8 JSON object, while download returns them as they are.
 */
package com.talsabex.camera.filterstore.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.talsabex.camera.CameraApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's way to its servers (community, store): HTTP with JSON replies, at a base URL that is a
 * setting (default shared preferences, key {@link #PREF_BASE_URL}). Requests block: callers run
 * them on {@link #EXECUTOR}.
 */
public class ServerConnection {
    public static final String PREF_BASE_URL = "server_base_url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080";

    /**
     * A cached pool creates threads as requests come in and reuses idle ones, so requests don't
     * wait behind one another.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static String getBaseUrl() {
        // The setting is read on every request, so a changed base URL takes effect with the next
        // call.
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication())
                .getString(PREF_BASE_URL, DEFAULT_BASE_URL);
    }

    public static void setBaseUrl(Context context, String baseUrl) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_BASE_URL, baseUrl).apply();
    }

    /** GET path?params (name, value, name, value, ...) and parse the JSON reply. */
    public static JSONObject get(String path, Object... params) throws IOException, JSONException {
        return new JSONObject(new String(request(path, null, params), "UTF-8"));
    }

    /** POST body (may be null) to path?params and parse the JSON reply. */
    public static JSONObject post(String path, byte[] body, Object... params) throws IOException, JSONException {
        // A null body becomes an empty one because read sends a POST only when it has a body;
        // otherwise the request would go out as a GET.
        return new JSONObject(new String(request(path, body == null ? new byte[0] : body, params), "UTF-8"));
    }

    /** The bytes at a full URL, such as an image that the server hands out. */
    public static byte[] download(String url) throws IOException {
        return read(new URL(url), null);
    }

    private static byte[] request(String path, byte[] body, Object... params) throws IOException {
        StringBuilder url = new StringBuilder(getBaseUrl()).append(path);
        // Only whole pairs are used, so an odd last element is ignored. Only the values are
        // URL-encoded and the names go in as given: ("page", 2, "user", "a b") gives
        // ?page=2&user=a+b.
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        return read(new URL(url.toString()), body);
    }

    private static byte[] read(URL url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Both times are in milliseconds: 10 seconds to connect and 20 seconds between reads.
        // Running out of either throws an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Declaring the length up front streams the body instead of buffering it and tells
                // the server its size.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Any status other than 200 fails the call with the code and URL in the message, so
            // callers see a non-OK reply as an exception.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        } finally {
            // The connection is closed on success and on failure alike.
            connection.disconnect();
        }
    }
}
