// Stands in for the chat SDK's UserDescriptor: a chat user's identity and friendly (display) name.
package com.twilio.chat;

public class UserDescriptor {
    private final String identity;
    private final String friendlyName;

    UserDescriptor(String identity, String friendlyName) {
        this.identity = identity;
        this.friendlyName = friendlyName;
    }

    public String getIdentity() {
        return identity;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
