// Stands in for the chat SDK's ChatClient. The chat service is not served here, so a client is made in process from a
// token "chat:<identity>" and talks to ChatStore, the state every client in this JVM shares. Every answer and event is
// delivered on the main thread. Synchronization completes once the client has no call in flight: the listener then
// hears onConnectionStateChange(CONNECTED) and onClientSynchronization(COMPLETED).
package com.twilio.chat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ChatClient {
    public enum ConnectionState { CONNECTING, CONNECTED, DISCONNECTED, DENIED, FATAL_ERROR }

    public enum SynchronizationStatus { COMPLETED, FAILED }

    public static class Properties {
        public static class Builder {
            public Properties createProperties() {
                return new Properties();
            }
        }
    }

    private static final String TOKEN_PREFIX = "chat:";

    final String identity;
    /** This client's view of each channel it has looked up, by SID, so listeners stay on one object. */
    private final Map<String, Channel> channels = new HashMap<>();
    private ChatClientListener listener;
    private volatile boolean shutDown;
    private boolean synced;
    private int pending;

    private ChatClient(String identity) {
        this.identity = identity;
    }

    /**
     * Refuses any token that is not "chat:" followed by an identity.
     */
    public static void create(Context context, String token, Properties properties, final CallbackListener<ChatClient> callback) {
        if (token == null || !token.startsWith(TOKEN_PREFIX) || token.length() == TOKEN_PREFIX.length()) {
            ChatStore.main().post(() -> callback.onError(new ErrorInfo(20101, "Invalid access token")));
            return;
        }
        final ChatClient client = new ChatClient(token.substring(TOKEN_PREFIX.length()));
        ChatStore.register(client);
        client.post(() -> callback.onSuccess(client));
    }

    public String getMyIdentity() {
        return identity;
    }

    public void setListener(ChatClientListener listener) {
        this.listener = listener;
        synchronizeWhenIdle();
    }

    public ConnectionState getConnectionState() {
        return shutDown ? ConnectionState.DISCONNECTED : ConnectionState.CONNECTED;
    }

    public void shutdown() {
        shutDown = true;
        ChatStore.unregister(this);
    }

    public Users getUsers() {
        return new Users(this);
    }

    public Channels getChannels() {
        return new Channels(this);
    }

    Channel channelFor(ChatStore.Room room) {
        synchronized (channels) {
            Channel channel = channels.get(room.sid);
            if (channel == null) {
                channel = new Channel(this, room);
                channels.put(room.sid, channel);
            }
            return channel;
        }
    }

    /** The channel object for room if this client has looked it up, else null. */
    Channel existingChannel(ChatStore.Room room) {
        synchronized (channels) {
            return channels.get(room.sid);
        }
    }

    /**
     * Runs r on the main thread unless the client is shut down by then. Calls still in flight keep synchronization from
     * completing.
     */
    void post(final Runnable r) {
        synchronized (this) {
            pending++;
        }
        ChatStore.main().post(() -> {
            try {
                if (!shutDown) {
                    r.run();
                }
            } finally {
                synchronized (this) {
                    pending--;
                }
                synchronizeWhenIdle();
            }
        });
    }

    private void synchronizeWhenIdle() {
        synchronized (this) {
            if (synced || pending > 0 || listener == null || shutDown) {
                return;
            }
            synced = true;
        }
        post(() -> {
            listener.onConnectionStateChange(ConnectionState.CONNECTED);
            listener.onClientSynchronization(SynchronizationStatus.COMPLETED);
        });
    }
}
