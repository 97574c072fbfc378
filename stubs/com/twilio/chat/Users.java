// Stands in for the chat SDK's Users: the client's user directory (only the own user is asked for).
package com.twilio.chat;

public class Users {
    private final ChatClient client;

    Users(ChatClient client) {
        this.client = client;
    }

    public User getMyUser() {
        return new User(client.identity);
    }
}
