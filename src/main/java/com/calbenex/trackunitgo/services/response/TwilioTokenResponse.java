/*
 * Parsed chat token reply holding the identity string and the token string, both read-only and
 * null when absent.
 */
package com.calbenex.trackunitgo.services.response;

public class TwilioTokenResponse {
    private String identity;
    private String token;

    public String getIdentity() {
        return identity;
    }

    public String getToken() {
        return token;
    }
}
