/*
 * Helpers here let tests type, tick and click, then poll the main looper until the app reaches an
 * expected state. call and registerAndLogin create accounts through ApiClient itself, so test
 * setup reaches the server by the same route as the app. The server field lives for one test,
 * between the @Before and @After methods, and tests read sentCode from it to learn verification
 * codes.
 */
package com.elmemex.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import network.ApiClient;
import prefs.PreferenceStore;
import server.AccountServer;
import utils.Md5Utils;

/** Starts the account server stand-in on a free port and points the app's ApiClient at it. */
public abstract class ServerTestBase {
    protected AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = AccountServer.start();
        PreferenceStore.getInstance().putString(ApiClient.BASE_URL_KEY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Loops until the condition holds. It fails with an AssertionError once 5000 ms have passed,
     * sleeping 10 ms between passes.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling runs work posted to the main thread, such as network callbacks, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so a state reached on the last pass
            // still passes.
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Compares with the latest toast only; if that toast already has this text, the wait ends at
     * once.
     */
    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * keyValues must come in key-value pairs. An odd count throws ArrayIndexOutOfBoundsException
     * on the last key, and a repeated key keeps its last value.
     */
    protected static String call(String method, String... keyValues) {
        Map<String, String> params = new TreeMap<>();
        // A TreeMap orders the parameters by key before they go to ApiClient.post.
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        // A one-element array lets the anonymous callback store the reply in a local that the
        // await lambda can read.
        String[] reply = new String[1];
        ApiClient.post(params, method, new ApiClient.ApiCallback() {
            public void onSuccess(String response) {
                reply[0] = response;
            }

            public void onFailure(String error, Exception e) {
                // Failure becomes a string too, so the wait ends either way and the caller sees
                // the error text.
                reply[0] = "failed: " + error;
            }
        });
        await(() -> reply[0] != null);
        return reply[0];
    }

    /** Registers through the server; returns the login reply (the user bean). */
    protected String registerAndLogin(String mobile, String password) {
        // Requesting a code makes the server record one, which sentCode reads back for the
        // registration call.
        call("passport.regcode", "mobile", mobile);
        call("passport.registerByMobile", "mobile", mobile, "code", server.sentCode(mobile), "password", password);
        // Registration sends the password as typed, while login sends it through Md5Utils.md5.
        return call("passport.loginMobile", "mobile", mobile, "password", Md5Utils.md5(password));
    }

    /**
     * Sets the text only and does not idle the looper, unlike click.
     */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click runs whatever the click posted before the next step.
     */
    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setChecked(true) notifies a CompoundButton's listeners only if the state actually changes.
     */
    protected static void tick(Activity a, int id) {
        ((CompoundButton) a.findViewById(id)).setChecked(true);
    }
}
