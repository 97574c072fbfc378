// Stands in for the chat SDK's Member: one member of a channel; its user descriptor comes from the shared chat state.
package com.twilio.chat;

public class Member {
    public enum UpdateReason { }

    private final ChatClient client;
    private final String identity;

    Member(ChatClient client, String identity) {
        this.client = client;
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public void getUserDescriptor(final CallbackListener<UserDescriptor> callback) {
        final UserDescriptor descriptor = new UserDescriptor(identity, ChatStore.friendlyName(identity));
        client.post(() -> callback.onSuccess(descriptor));
    }
}
