/*
 * Runs an ApiServer for tests: it points App at the server's API URL, resets the session and
 * bundle, and can sign a user in with the server's sign-in answer. The static idleUntil drives
 * Robolectric's main looper while answers arrive from other threads, and settle builds a fixed
 * one-second wait on top of it.
 */
package com.zalvavik.whitelabel;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.server.ApiServer;
import com.zalvavik.whitelabel.session.AppSession;

import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in on a free port, points the app at it and signs a seed user in.
 */
public class StandIn {
    public final ApiServer server;

    public StandIn(int userId) throws Exception {
        server = new ApiServer(0);
        server.start();
        App.setApiUrl(server.getApiUrl());
        // The session is cleared and the bundle set to 0 before any sign-in, so a user id of 0 or
        // less leaves no one signed in.
        AppSession.clear();
        App.setBundleId(0);
        if (userId > 0) {
            signIn(userId);
        }
    }

    /**
     * Signs the user in with the sign-in page's answer, as the SAML page would.
     */
    public void signIn(int userId) throws Exception {
        // The answer's query parameters are copied into a MultiMap. For a repeated name,
        // getQueryParameter gives only its first value.
        Uri success = Uri.parse(server.signIn(userId));
        MultiMap query = new MultiMap();
        for (String name : success.getQueryParameterNames()) {
            query.putString(name, success.getQueryParameter(name));
        }
        new AppSession(AppSession.SessionType.EMAIL).webViewCompleteLogin(query);
    }

    public void stop() {
        server.stop();
    }

    /**
     * Runs the main looper for a while, for answers that change nothing that can be waited for.
     */
    public static void settle() {
        // One second is well inside idleUntil's ten-second limit, so settle never times out.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Runs the main looper until the condition holds (answers arrive from other threads).
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            // The looper is idled before the first check, so even a condition that is already true
            // drains the posted work once. The 5 ms sleep then gives other threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // Reached after about 10 seconds without the condition holding.
        throw new AssertionError("timed out waiting");
    }
}
