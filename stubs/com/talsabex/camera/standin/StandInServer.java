package com.talsabex.camera.standin;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talsabex.camera.filterstore.utils.ServerConnection;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's own servers (community pictures, likes, follows and uploads; the store's
 * catalogue goes beside them as another service): one small HTTP server on a free loopback port.
 * Each service seeds itself from its data files in stubs/server/, keeps what it is sent in memory
 * and answers JSON that it computes from what it holds. {@link #start} also points the app's
 * base-URL setting ({@link ServerConnection}) at the server.
 */
public class StandInServer {
    /** The services' data files. */
    public static final File DATA_DIR = new File("stubs/server");

    private final HttpServer http;
    private final String baseUrl;
    /** The access log: path?query of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    /** Answers one request: a JSONObject, or byte[] for a file. Throw FileNotFoundException for 404. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    public static class Request {
        /** The path after the route's prefix. */
        public final String rest;
        public final byte[] body;
        private final Map<String, String> params = new HashMap<String, String>();

        Request(String rest, String query, byte[] body) throws IOException {
            this.rest = rest;
            this.body = body;
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public long longParam(String name, long fallback) {
            try {
                return Long.parseLong(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** Starts the server with every service and points the app's setting at it. */
    public static StandInServer start(Context context) throws Exception {
        StandInServer server = new StandInServer();
        new CommunityService(server);
        new ActivationService(server);
        new StoreService(server);
        ServerConnection.setBaseUrl(context, server.getBaseUrl());
        return server;
    }

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    public void route(final String prefix, final Route route) {
        http.createContext(prefix, exchange -> answer(exchange, prefix, route));
    }

    private void answer(HttpExchange exchange, String prefix, Route route) throws IOException {
        requests.add(String.valueOf(exchange.getRequestURI()));
        int status = 200;
        byte[] reply;
        try (InputStream in = exchange.getRequestBody()) {
            Object answer = route.answer(new Request(exchange.getRequestURI().getPath().substring(prefix.length()),
                    exchange.getRequestURI().getRawQuery(), readAll(in)));
            reply = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes("UTF-8");
        } catch (FileNotFoundException e) {
            status = 404;
            reply = new byte[0];
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** One page (1-based) of items: {"page", "totalPages", "items"}. */
    public static JSONObject page(List<JSONObject> all, int page, int pageSize) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = (page - 1) * pageSize; i >= 0 && i < all.size() && i < page * pageSize; i++) {
            items.add(all.get(i));
        }
        return new JSONObject().put("page", page).put("totalPages", (all.size() + pageSize - 1) / pageSize)
                .put("items", new org.json.JSONArray(items));
    }

    public static byte[] readFile(File file) throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return Files.readAllBytes(file.toPath());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
