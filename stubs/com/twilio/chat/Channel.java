// Stands in for the chat SDK's Channel: one client's view of a channel kept in ChatStore (membership, typing,
// unconsumed count) and the listeners that client added to it.
package com.twilio.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Channel {
    public enum ChannelType { PUBLIC }

    public enum ChannelStatus { JOINED, NOT_PARTICIPATING }

    public enum UpdateReason { }

    /** A member counts as typing until this long after its last typing() call. */
    private static final long TYPING_TIMEOUT_MS = 5000;

    final ChatClient client;
    final ChatStore.Room room;
    final List<ChannelListener> listeners = new CopyOnWriteArrayList<>();

    Channel(ChatClient client, ChatStore.Room room) {
        this.client = client;
        this.room = room;
    }

    public String getSid() {
        return room.sid;
    }

    public String getUniqueName() {
        return room.uniqueName;
    }

    public ChannelStatus getStatus() {
        return ChatStore.isMember(room, client.identity) ? ChannelStatus.JOINED : ChannelStatus.NOT_PARTICIPATING;
    }

    /**
     * Joining twice is the error 50404 ("already a member").
     */
    public void join(final StatusListener listener) {
        if (ChatStore.join(room, client.identity)) {
            client.post(listener::onSuccess);
        } else {
            client.post(() -> listener.onError(new ErrorInfo(50404, "Member already exists")));
        }
    }

    public void addListener(ChannelListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChannelListener listener) {
        listeners.remove(listener);
    }

    public Messages getMessages() {
        return new Messages(this);
    }

    public Members getMembers() {
        return new Members(this);
    }

    /**
     * The other clients' listeners hear onTypingStarted when this member starts typing and onTypingEnded once it has
     * not typed for TYPING_TIMEOUT_MS.
     */
    public void typing() {
        final String identity = client.identity;
        final long turn = ChatStore.nextSequence();
        if (ChatStore.startTyping(room, identity, turn)) {
            ChatStore.fire(room, identity, (channel, l) -> l.onTypingStarted(channel, new Member(channel.client, identity)));
        }
        ChatStore.main().postDelayed(() -> {
            if (ChatStore.stopTyping(room, identity, turn)) {
                ChatStore.fire(room, identity, (channel, l) -> l.onTypingEnded(channel, new Member(channel.client, identity)));
            }
        }, TYPING_TIMEOUT_MS);
    }

    /**
     * Messages after this member's last consumed index; all of them when none was set.
     */
    public void getUnconsumedMessagesCount(final CallbackListener<Long> callback) {
        final long count = ChatStore.unconsumed(room, client.identity);
        client.post(() -> callback.onSuccess(count));
    }
}
