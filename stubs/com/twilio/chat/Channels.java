// Stands in for the chat SDK's Channels: looks channels up by SID or unique name and creates them in ChatStore.
package com.twilio.chat;

public class Channels {
    private final ChatClient client;

    Channels(ChatClient client) {
        this.client = client;
    }

    public class ChannelBuilder {
        private String uniqueName;

        public ChannelBuilder withUniqueName(String uniqueName) {
            this.uniqueName = uniqueName;
            return this;
        }

        /** The stand-in shows no channel titles, so the friendly name is not kept. */
        public ChannelBuilder withFriendlyName(String friendlyName) {
            return this;
        }

        /** Every channel of the stand-in is public. */
        public ChannelBuilder withType(Channel.ChannelType type) {
            return this;
        }

        /**
         * Creates the channel; the creator is not joined. A unique name already taken is an error.
         */
        public void build(final CallbackListener<Channel> callback) {
            final ChatStore.Room room = ChatStore.createRoom(uniqueName);
            if (room == null) {
                client.post(() -> callback.onError(new ErrorInfo(50307, "Channel with provided unique name already exists")));
            } else {
                client.post(() -> callback.onSuccess(client.channelFor(room)));
            }
        }
    }

    public ChannelBuilder channelBuilder() {
        return new ChannelBuilder();
    }

    public void getChannel(String sidOrUniqueName, final CallbackListener<Channel> callback) {
        final ChatStore.Room room = ChatStore.findRoom(sidOrUniqueName);
        if (room == null) {
            client.post(() -> callback.onError(new ErrorInfo(50300, "Channel not found")));
        } else {
            client.post(() -> callback.onSuccess(client.channelFor(room)));
        }
    }
}
