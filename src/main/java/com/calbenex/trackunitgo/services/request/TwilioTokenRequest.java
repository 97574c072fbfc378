/*
 * Immutable request body whose single field, friendlyName, becomes the JSON key sent when
 * requesting a chat token.
 */
package com.calbenex.trackunitgo.services.request;

public class TwilioTokenRequest {
    private final String friendlyName;

    public TwilioTokenRequest(String friendlyName) {
        this.friendlyName = friendlyName;
    }
}
