// Stands in for the chat service's server side: the channels, members, messages (with media bytes), consumption
// indexes, typing state and user names that every ChatClient in this JVM shares, so one client sees what another
// writes. lastMessages() feeds the backend stand-in's chat activity; reset() empties everything (tests).
package com.twilio.chat;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class ChatStore {
    /** The newest message of one channel. */
    public static final class LastMessage {
        public final String channelUniqueName;
        public final String channelSid;
        public final String author;
        public final String body;
        public final Date created;
        public final boolean media;

        LastMessage(Room room, Entry entry) {
            channelUniqueName = room.uniqueName;
            channelSid = room.sid;
            author = entry.author;
            body = entry.body;
            created = entry.created;
            media = entry.media != null;
        }
    }

    static final class Room {
        final String sid;
        final String uniqueName;
        final Set<String> members = new LinkedHashSet<>();
        final List<Entry> messages = new ArrayList<>();
        final Map<String, Long> consumed = new HashMap<>();
        final Map<String, Long> typing = new HashMap<>();

        Room(String sid, String uniqueName) {
            this.sid = sid;
            this.uniqueName = uniqueName;
        }
    }

    static final class Entry {
        final long index;
        final String author;
        final String body;
        final Date created;
        final String dateCreated;
        final String mediaSid;
        final String mediaType;
        final String mediaFileName;
        final byte[] media;

        Entry(long index, String author, String body, Date created, String dateCreated, String mediaSid, String mediaType,
              String mediaFileName, byte[] media) {
            this.index = index;
            this.author = author;
            this.body = body;
            this.created = created;
            this.dateCreated = dateCreated;
            this.mediaSid = mediaSid;
            this.mediaType = mediaType;
            this.mediaFileName = mediaFileName;
            this.media = media;
        }
    }

    /** A channel event for one listener of one client's channel object. */
    interface Event {
        void send(Channel channel, ChannelListener listener);
    }

    private static final int CHUNK = 16 * 1024;
    private static final Map<String, Room> rooms = new LinkedHashMap<>();
    private static final List<ChatClient> clients = new ArrayList<>();
    private static final Map<String, String> friendlyNames = new HashMap<>();
    private static long sequence;

    private ChatStore() {
    }

    /** The latest message of every channel that has one, in the order the channels were created. */
    public static synchronized List<LastMessage> lastMessages() {
        List<LastMessage> result = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (!room.messages.isEmpty()) {
                result.add(new LastMessage(room, room.messages.get(room.messages.size() - 1)));
            }
        }
        return result;
    }

    /** Forgets every channel and user name and shuts every client down. */
    public static synchronized void reset() {
        List<ChatClient> old = new ArrayList<>(clients);
        clients.clear();
        rooms.clear();
        friendlyNames.clear();
        for (ChatClient client : old) {
            client.shutdown();
        }
    }

    /** The display name of identity (what the token service was asked for); the identity itself until one is set. */
    public static synchronized void setFriendlyName(String identity, String friendlyName) {
        friendlyNames.put(identity, friendlyName);
    }

    static synchronized String friendlyName(String identity) {
        String name = friendlyNames.get(identity);
        return name != null ? name : identity;
    }

    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    static synchronized long nextSequence() {
        return ++sequence;
    }

    static synchronized void register(ChatClient client) {
        clients.add(client);
    }

    static synchronized void unregister(ChatClient client) {
        clients.remove(client);
    }

    /** Null when the unique name is taken. */
    static synchronized Room createRoom(String uniqueName) {
        if (findRoom(uniqueName) != null) {
            return null;
        }
        Room room = new Room(String.format(Locale.US, "CH%032x", nextSequence()), uniqueName);
        rooms.put(room.sid, room);
        return room;
    }

    static synchronized Room findRoom(String sidOrUniqueName) {
        Room room = rooms.get(sidOrUniqueName);
        if (room == null) {
            for (Room r : rooms.values()) {
                if (r.uniqueName != null && r.uniqueName.equals(sidOrUniqueName)) {
                    return r;
                }
            }
        }
        return room;
    }

    static synchronized boolean isMember(Room room, String identity) {
        return room.members.contains(identity);
    }

    /** False when identity is already a member. */
    static synchronized boolean join(Room room, String identity) {
        return room.members.add(identity);
    }

    /** Indexes ascend from 0 in each channel. */
    static synchronized Entry addMessage(Room room, String author, String body, String mediaType, String mediaFileName, byte[] media) {
        String mediaSid = media != null ? String.format(Locale.US, "ME%032x", nextSequence()) : null;
        Date created = new Date();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Entry entry = new Entry(room.messages.size(), author, body, created, iso.format(created), mediaSid, mediaType,
                mediaFileName, media);
        room.messages.add(entry);
        return entry;
    }

    /** Up to count messages with an index up to and including maxIndex, oldest first. */
    static synchronized List<Entry> messages(Room room, long maxIndex, int count) {
        int end = (int) Math.max(0, Math.min(room.messages.size() - 1, maxIndex) + 1);
        return new ArrayList<>(room.messages.subList(Math.max(0, end - count), end));
    }

    /** Sets identity's last consumed index and returns its unconsumed count. */
    static synchronized long consume(Room room, String identity, long index) {
        room.consumed.put(identity, index);
        return unconsumed(room, identity);
    }

    static synchronized long unconsumed(Room room, String identity) {
        Long consumed = room.consumed.get(identity);
        long after = consumed != null ? consumed + 1 : 0;
        return Math.max(0, room.messages.size() - after);
    }

    /** Marks identity typing as of turn; true when it was not typing before. */
    static synchronized boolean startTyping(Room room, String identity, long turn) {
        return room.typing.put(identity, turn) == null;
    }

    /** Ends identity's typing if turn is its latest typing call; true when it ended. */
    static synchronized boolean stopTyping(Room room, String identity, long turn) {
        Long latest = room.typing.get(identity);
        if (latest == null || latest != turn) {
            return false;
        }
        room.typing.remove(identity);
        return true;
    }

    /**
     * Delivers event, through each client's main-thread queue, to every listener that client has on room at this
     * moment. Clients of exceptIdentity (the one who caused it) are left out when it is not null.
     */
    static void fire(Room room, String exceptIdentity, Event event) {
        List<ChatClient> live;
        synchronized (ChatStore.class) {
            live = new ArrayList<>(clients);
        }
        for (ChatClient client : live) {
            final Channel channel = client.existingChannel(room);
            if (channel == null || client.identity.equals(exceptIdentity)) {
                continue;
            }
            final List<ChannelListener> listeners = new ArrayList<>(channel.listeners);
            if (!listeners.isEmpty()) {
                client.post(() -> {
                    for (ChannelListener listener : listeners) {
                        event.send(channel, listener);
                    }
                });
            }
        }
    }

    /** Reports progress over entry's media in chunks, writing them to out when it is not null. */
    static void stream(Entry entry, OutputStream out, ProgressListener progress) throws IOException {
        progress.onStarted();
        byte[] data = entry.media;
        int done = 0;
        while (done < data.length) {
            int count = Math.min(CHUNK, data.length - done);
            if (out != null) {
                out.write(data, done, count);
            }
            done += count;
            progress.onProgress(done);
        }
        progress.onCompleted(entry.mediaSid);
    }
}
