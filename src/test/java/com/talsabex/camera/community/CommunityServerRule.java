/*
 * A JUnit rule that starts a StandInServer for each test from the application context and stops it
 * afterwards. Its public server field lets tests stop the server early to cause network failures,
 * or read the log of paths it received. The rule also signs accounts in, queries the server
 * directly, and polls the main looper until a reply has been handled.
 */
package com.talsabex.camera.community;

import static org.junit.Assert.assertTrue;

import com.talsabex.camera.community.utils.CommunityUtils;
import com.talsabex.camera.filterstore.utils.ServerConnection;
import com.talsabex.camera.standin.StandInServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server for a test, as the app's start does, and stops it afterwards.
 */
public class CommunityServerRule extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        // The field stays null until before() runs, so tests must not read it during construction.
        server = StandInServer.start(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        // after() runs even when a test fails, including tests that already stopped the server
        // through the field.
        server.stop();
    }

    /** Signs in the account of that name, as the sign-in stand-in does; returns its id. */
    public String signIn(String name) throws Exception {
        // The post has no body and sends only the name; the returned accountId is saved through
        // CommunityUtils, so screens opened later see a signed-in account.
        String accountId = ServerConnection.post("/account/signin", null, "name", name).getString("accountId");
        CommunityUtils.saveAccount(accountId);
        return accountId;
    }

    /** Asks the server directly. */
    public JSONObject get(String path, Object... params) throws Exception {
        return ServerConnection.get(path, params);
    }

    /** Runs the main looper until the condition holds: replies come from background threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        boolean met = false;
        // The loop runs at most 500 rounds with about 10 ms of sleep each, so it waits roughly
        // five seconds plus idling time before failing.
        for (int i = 0; i < 500 && !met; i++) {
            // Each round first runs the callbacks that background threads have posted to the main
            // looper, then checks the condition. await(() -> true) therefore runs exactly one idle
            // round.
            ShadowLooper.idleMainLooper();
            met = done.getAsBoolean();
            // Once the condition is met there is no sleep, and the loop condition ends the loop.
            Thread.sleep(met ? 0 : 10);
        }
        assertTrue("timed out", met);
    }
}
