// Stands in for the chat SDK's ProgressListener: progress of a media upload or download, in bytes so far.
package com.twilio.chat;

public abstract class ProgressListener {
    public abstract void onStarted();

    public abstract void onProgress(long bytes);

    public abstract void onCompleted(String mediaSid);
}
