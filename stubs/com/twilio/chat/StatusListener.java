// Stands in for the chat SDK's StatusListener: the outcome of a chat call that returns no value.
package com.twilio.chat;

public abstract class StatusListener {
    public abstract void onSuccess();

    public abstract void onError(ErrorInfo errorInfo);
}
