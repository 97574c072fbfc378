package com.calbenex.trackunitgo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calbenex.trackunitgo.activities.FleetHomeActivity;
import com.calbenex.trackunitgo.activities.LoadingActivity;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.calbenex.trackunitgo.helpers.FeatureFlags;
import com.calbenex.trackunitgo.helpers.UserSession;
import com.calbenex.trackunitgo.services.BackendClient;
import com.calbenex.trackunitgo.services.request.LoginRequest;
import com.calbenex.trackunitgo.services.response.LoginResponse;
import com.twilio.chat.ChatStore;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import hoststub.AndroidKeyStoreProvider;
import io.realm.Realm;

/**
 * The host side of the tests: the key store stand-in, a fresh backend stand-in on a free localhost port, empty
 * stores, and waiting for the app's background work.
 */
public final class TestEnv {
    private TestEnv() {
    }

    public static BackendServer start() throws Exception {
        AndroidKeyStoreProvider.install();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(Realm::deleteAll);
        }
        ChatManager.getInstance().shutdown();
        ChatStore.reset();
        // The flags again from the flags.file setting as it is now (the application read it before the test set it).
        FeatureFlags.init();
        return BackendServer.start();
    }

    /** Runs the main looper (and its clock) until the condition holds; background threads post their answers there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that the given one started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Logs in on the backend and runs the loading screen until it opens fleet home, as the app does after login. */
    public static void loginAndLoad(String user, String password) throws Exception {
        LoginResponse response = BackendClient.getInstance().getService().login(new LoginRequest(user, password)).execute().body();
        assertNotNull(response);
        UserSession.startSession(response);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor(() -> {
            Intent next = nextStarted(loading);
            return next != null && FleetHomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
