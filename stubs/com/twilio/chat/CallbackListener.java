// Stands in for the chat SDK's CallbackListener: the answer of an asynchronous chat call, on the main thread.
package com.twilio.chat;

import timber.log.Timber;

public abstract class CallbackListener<T> {
    public abstract void onSuccess(T result);

    public void onError(ErrorInfo errorInfo) {
        Timber.e("Chat call failed: %s", errorInfo.getMessage());
    }
}
