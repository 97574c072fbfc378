/*
 * Static helpers shared by the chat message views: loading a message's media attachment, resolving
 * an author's display data, and formatting timestamps. loadMedia keys a cache file on the media
 * SID in the external cache directory. If that file exists, it is read back through
 * AsyncLoadHelper. Otherwise the attachment is downloaded through the Twilio chat SDK into memory
 * and, when asked, written to that file. Either path ends in MediaDownloadCallback.onFileReady
 * with the bytes and the cache path, or in onError.
 */
package com.calbenex.trackunitgo.views.chat;

import timber.log.Timber;
import android.content.Context;

import com.calbenex.trackunitgo.helpers.AsyncLoadHelper;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.calbenex.trackunitgo.helpers.DateFormatter;
import com.calbenex.trackunitgo.helpers.FileHelper;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.ProgressListener;
import com.twilio.chat.StatusListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ChatMessageViewBase {
    public static void loadMedia(final Context context, Message message, final MediaDownloadCallback callback, final boolean persist) {
    // Messages without media get no callback at all, so a caller waiting on onFileReady or onError
    // hears nothing.
    if(message.hasMedia()) {
        Message.Media messageMedia = message.getMedia();
        final String sid = messageMedia.getSid();
        String type = messageMedia.getType();
        String name = messageMedia.getFileName();
        final long byteSize = messageMedia.getSize();

        // The cache name is the media SID plus ".data", so the same attachment maps to the same
        // file on every call, whatever its original name or type.
        final File file = FileHelper.getFile(sid+".data", context.getExternalCacheDir());

        if(file.exists()) {
            // Media was cached earlier: read it from disk instead of downloading again
            AsyncLoadHelper.load("getMediaByteArrayOutputStream",
                    emitter -> {
                            // The whole file is copied into memory in 1024-byte chunks. read
                            // returns -1 at end of file, which ends the loop.
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            try (FileInputStream inputStream = new FileInputStream(file)) {
                                byte[] buffer = new byte[1024];
                                int byteCount;
                                while ((byteCount = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, byteCount);
                                }
                                // onNext is emitted only after the whole file has been read, so
                                // the callback never sees partial data.
                                emitter.onNext(outputStream);
                                emitter.onComplete();
                            } catch (IOException e) {
                                emitter.onError(e);
                            }
                    }, new AsyncLoadHelper.AsyncLoadCallback<ByteArrayOutputStream>() {
                        @Override
                        public void onNext(ByteArrayOutputStream value) {
                            Timber.d("File: %s", file.getAbsolutePath());
                            callback.onFileReady(value, file.getAbsolutePath());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // MediaDownloadCallback.onError takes a chat ErrorInfo, so the cache
                            // read failure is passed on as one.
                            Timber.e(e);
                            callback.onError(new ErrorInfo(500, e.getMessage()));
                        }
                    });
        }
        else {
            Timber.d("This is a media message with SID " + sid + ", type " + type + ", name "+ name + ", and size " + byteSize);
            // The buffer is final so that the success callback can hand the same bytes to the
            // caller once the download finishes.
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            messageMedia.download(outputStream, new StatusListener() {
                @Override
                public void onSuccess() {
                    // The cache file is written before onFileReady. When the callback runs, the
                    // file is already on disk unless the write failed. A failed write is logged and
                    // its partial file deleted, and the callback still gets the in-memory bytes.
                    if(persist) {
                        // With persist false nothing is written here, yet the callback still
                        // receives the cache path, which names an existing file only if an earlier
                        // call stored it.
                        try (OutputStream fileStream = new FileOutputStream(file)) {
                            outputStream.writeTo(fileStream);
                        } catch (IOException e) {
                            Timber.e(e);
                            file.delete();
                        }
                    }

                    callback.onFileReady(outputStream, file.getAbsolutePath());
                    Timber.d("Downloaded media ");
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    // Download failures pass the SDK's ErrorInfo straight through to the caller.
                    callback.onError(errorInfo);
                    Timber.e("Error downloading media");
                }
            }, new ProgressListener() {
                @Override
                public void onStarted() {
                    Timber.d("Download started");
                    // The progress events are forwarded one to one, and they are the only source
                    // of onStarted, onProgress and onCompleted.
                    callback.onStarted();
                }

                @Override
                public void onProgress(long completedBytes) {
                    Timber.d("Downloaded " + completedBytes + " bytes");
                    callback.onProgress(completedBytes);
                }

                @Override
                public void onCompleted(String mediaSid) {
                    Timber.d("Download completed");
                    callback.onCompleted(mediaSid);
                }
            });
        }
    }
}

    /**
     * Delegates to the ChatManager singleton. Each subclass decides in its callback what name to
     * show on success or failure.
     */
    protected static void lookupAuthor(Message message, ChatManager.MemberUserCallback callback) {
        ChatManager.getInstance().getAuthorDescriptor(message, callback);
    }

    /**
     * Each format helper passes the UTC string to DateFormatter with a fixed pattern. This one
     * combines date and 24-hour time, and the two below give the time or the date alone.
     */
    protected static String formatDateTime(String utcDate) {
        return DateFormatter.format(utcDate, "dd-MM-YYYY HH:mm:ss");
    }

    protected static String formatTime(String utcDate) {
        return DateFormatter.format(utcDate, "HH:mm:ss");
    }

    protected static String formatDate(String utcDate) {
        return DateFormatter.format(utcDate, "dd-MM-YYYY");
    }

    /**
     * Receives the results of loadMedia. On a cache hit only onFileReady is called, or onError when
     * the file cannot be read. The started, progress and completed calls happen only during a
     * download.
     */
    public interface MediaDownloadCallback {
        void onFileReady(ByteArrayOutputStream outputStream, String path);
        void onProgress(long completedBytes);
        void onCompleted(String mediaSid);
        void onStarted();
        void onError(ErrorInfo errorInfo);
    }
}
