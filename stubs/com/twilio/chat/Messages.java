// Stands in for the chat SDK's Messages: sends into a channel of ChatStore and pages its history (ascending indexes).
package com.twilio.chat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Messages {
    private final Channel channel;

    Messages(Channel channel) {
        this.channel = channel;
    }

    /**
     * Media bytes are read from the options' stream at once. The upload progress comes first, then every listener of
     * the channel (the sender's too) hears onMessageAdded, then the callback gets the message.
     */
    public void sendMessage(final Message.Options options, final CallbackListener<Message> callback) {
        final ChatClient client = channel.client;
        final byte[] media;
        try {
            media = options.readMedia();
        } catch (IOException e) {
            client.post(() -> callback.onError(new ErrorInfo(500, "Media could not be read: " + e.getMessage())));
            return;
        }
        final ChatStore.Entry entry = ChatStore.addMessage(channel.room, client.identity, options.body,
                options.mimeType, options.fileName, media);
        if (media != null && options.progressListener != null) {
            client.post(() -> {
                try {
                    ChatStore.stream(entry, null, options.progressListener);
                } catch (IOException e) {
                    // nothing is written while uploading
                }
            });
        }
        ChatStore.fire(channel.room, null, (c, l) -> l.onMessageAdded(new Message(c, entry)));
        client.post(() -> callback.onSuccess(new Message(channel, entry)));
    }

    /**
     * The callback gets the member's unconsumed count after the change.
     */
    public void setLastConsumedMessageIndexWithResult(long index, final CallbackListener<Long> callback) {
        final long unconsumed = ChatStore.consume(channel.room, channel.client.identity, index);
        channel.client.post(() -> callback.onSuccess(unconsumed));
    }

    /**
     * The newest count messages, oldest first.
     */
    public void getLastMessages(int count, final CallbackListener<List<Message>> callback) {
        answer(ChatStore.messages(channel.room, Long.MAX_VALUE, count), callback);
    }

    /**
     * Up to count messages with an index up to and including index, oldest first.
     */
    public void getMessagesBefore(long index, int count, final CallbackListener<List<Message>> callback) {
        answer(ChatStore.messages(channel.room, index, count), callback);
    }

    private void answer(List<ChatStore.Entry> entries, final CallbackListener<List<Message>> callback) {
        final List<Message> messages = new ArrayList<>();
        for (ChatStore.Entry entry : entries) {
            messages.add(new Message(channel, entry));
        }
        channel.client.post(() -> callback.onSuccess(messages));
    }
}
