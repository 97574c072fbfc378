/*
 * Immutable login request body holding the username and password, with no getters; the field names
 * become the JSON keys when it is serialized.
 */
package com.calbenex.trackunitgo.services.request;

public class LoginRequest {
    private final String username;
    private final String password;

    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
