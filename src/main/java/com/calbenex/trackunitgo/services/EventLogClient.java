/*
 * Wraps the chat token call with a token the caller chooses. Each getInstance call makes a new
 * client that holds only that token.
 */
package com.calbenex.trackunitgo.services;

import com.calbenex.trackunitgo.services.request.TwilioTokenRequest;
import com.calbenex.trackunitgo.services.response.TwilioTokenResponse;

import retrofit2.Callback;

/**
 * Calls made with a given backend token rather than the session's: the chat token.
 */
public class EventLogClient {

    private final String calbenexToken;

    private EventLogClient(String calbenexToken) {
        this.calbenexToken = calbenexToken;
    }

    public static EventLogClient getInstance(String calbenexToken) {
        return new EventLogClient(calbenexToken);
    }

    public void getTwilioToken(TwilioTokenRequest request, Callback<TwilioTokenResponse> cb) {
        // Because this header is explicit, BackendClient's interceptor does not replace it with
        // the session token.
        BackendClient.getInstance().getService().getTwilioToken("Bearer " + calbenexToken, request).enqueue(cb);
    }
}
