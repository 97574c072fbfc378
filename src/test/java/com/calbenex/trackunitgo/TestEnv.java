package com.calbenex.trackunitgo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amplitude.api.Amplitude;
import com.calbenex.trackunitgo.activities.FleetHomeActivity;
import com.calbenex.trackunitgo.activities.LoadingActivity;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.calbenex.trackunitgo.helpers.FeatureFlags;
import com.calbenex.trackunitgo.helpers.UserSession;
import com.calbenex.trackunitgo.services.BackendClient;
import com.calbenex.trackunitgo.services.request.LoginRequest;
import com.calbenex.trackunitgo.services.response.LoginResponse;
import com.calbenex.trackunitgo.utils.CalbenexGoApplication;
import com.google.gson.JsonObject;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatStore;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.StatusListener;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;
import hoststub.AndroidKeyStoreProvider;
import io.realm.Realm;

/**
 * The host side of the tests: the key store stand-in, a fresh backend stand-in on a free localhost port, empty
 * stores, and waiting for the app's background work.
 */
public final class TestEnv {
    private static File flagFile;

    private TestEnv() {
    }

    /** Per test: start() (after writing the flags, if given), a login and load as user, if given; stops the backend. */
    public static class Backend extends ExternalResource {
        public BackendServer server;
        private final String user;
        private final String password;
        private String flags;

        public Backend() {
            this(null, null);
        }

        public Backend(String user, String password) {
            this.user = user;
            this.password = password;
        }

        public Backend flags(String json) {
            flags = json;
            return this;
        }

        @Override
        protected void before() throws Exception {
            if (flags != null) {
                TestEnv.flags(flags);
            }
            server = start();
            if (user != null) {
                loginAndLoad(user, password);
            }
        }

        @Override
        protected void after() {
            server.stop();
            System.clearProperty("flags.file");
        }
    }

    /** Writes the feature flags (a JSON object) into a file named by flags.file, which start() hands the flags. */
    public static void flags(String json) throws IOException {
        if (flagFile == null) {
            flagFile = File.createTempFile("flags", ".json");
            flagFile.deleteOnExit();
        }
        Files.write(flagFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("flags.file", flagFile.getAbsolutePath());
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
        BackendServer server = BackendServer.start();
        // The analytics client again, pointed at this backend (the application started it before).
        CalbenexGoApplication.getInstance().startAnalytics();
        return server;
    }

    /**
     * The events that the analytics client has uploaded to the backend stand-in, in the order they were logged: a
     * marker event is logged, and the client is asked to upload until the marker has arrived.
     */
    public static List<JsonObject> analyticsEvents(BackendServer server) {
        String marker = "marker " + UUID.randomUUID();
        Amplitude.getInstance().logEvent(marker);
        waitFor(() -> {
            Amplitude.getInstance().uploadEvents();
            return lastEvent(server.analyticsEvents(), marker) != null;
        });
        return server.analyticsEvents();
    }

    /** The last of the events of that type, or null. */
    public static JsonObject lastEvent(List<JsonObject> events, String type) {
        JsonObject last = null;
        for (JsonObject event : events) {
            if (event.get("event_type").getAsString().equals(type)) {
                last = event;
            }
        }
        return last;
    }

    /** The user properties that the last identify event among them set. */
    public static JsonObject userProperties(List<JsonObject> events) {
        return lastEvent(events, "$identify").getAsJsonObject("user_properties").getAsJsonObject("$set");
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

    /** Logs in on the backend and starts the session with its answer. */
    public static void login(String user, String password) throws IOException {
        LoginResponse response = BackendClient.getInstance().getService().login(new LoginRequest(user, password)).execute().body();
        assertNotNull(response);
        UserSession.startSession(response);
    }

    /** Logs in and runs the loading screen until it opens fleet home, as the app does after login. */
    public static void loginAndLoad(String user, String password) throws Exception {
        login(user, password);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor(() -> {
            Intent next = nextStarted(loading);
            return next != null && FleetHomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** Calls the chat stand-in and runs the main looper until it answers. */
    public static <T> T await(Consumer<CallbackListener<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(new CallbackListener<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * As another chat user (token "chat:<user id>") with a client of their own: looks the channel up or else creates
     * it, joins it and sends the messages in order; that user's channel.
     */
    public static Channel chatAs(String token, String channelName, Message.Options... messages) {
        ChatClient client = await(l -> ChatClient.create(RuntimeEnvironment.getApplication(), token, null, l));
        Channel channel = await(l -> client.getChannels().getChannel(channelName, new CallbackListener<Channel>() {
            @Override
            public void onSuccess(Channel found) {
                l.onSuccess(found);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                client.getChannels().channelBuilder().withUniqueName(channelName).build(l);
            }
        }));
        if (channel.getStatus() != Channel.ChannelStatus.JOINED) {
            boolean[] joined = {false};
            channel.join(new StatusListener() {
                @Override
                public void onSuccess() {
                    joined[0] = true;
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                }
            });
            waitFor(() -> joined[0]);
        }
        for (Message.Options options : messages) {
            TestEnv.<Message>await(l -> channel.getMessages().sendMessage(options, l));
        }
        return channel;
    }
}
