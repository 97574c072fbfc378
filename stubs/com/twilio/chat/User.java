// Stands in for the chat SDK's User: the signed-in chat user.
package com.twilio.chat;

public class User {
    public enum UpdateReason { }

    private final String identity;

    User(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
