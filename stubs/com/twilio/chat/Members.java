// Stands in for the chat SDK's Members: the member list of one channel.
package com.twilio.chat;

public class Members {
    private final Channel channel;

    Members(Channel channel) {
        this.channel = channel;
    }

    /**
     * Null when identity has not joined the channel.
     */
    public Member getMember(String identity) {
        return ChatStore.isMember(channel.room, identity) ? new Member(channel.client, identity) : null;
    }
}
