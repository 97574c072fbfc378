// Stands in for the chat SDK's Message: one stored message of ChatStore as seen through a client's channel, with its
// media (bytes kept in ChatStore, downloaded with progress) and the options a message is sent with.
package com.twilio.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Message {
    public enum UpdateReason { }

    public static class Options {
        String body;
        String mimeType;
        String fileName;
        ProgressListener progressListener;
        private InputStream media;

        public Options withBody(String body) {
            this.body = body;
            return this;
        }

        public Options withMedia(InputStream media, String mimeType) {
            this.media = media;
            this.mimeType = mimeType;
            return this;
        }

        public Options withMediaFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Options withMediaProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        /** The whole media stream, which is then closed; null without media. */
        byte[] readMedia() throws IOException {
            if (media == null) {
                return null;
            }
            try (InputStream in = media) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            }
        }
    }

    public class Media {
        public String getSid() {
            return entry.mediaSid;
        }

        public String getType() {
            return entry.mediaType;
        }

        public String getFileName() {
            return entry.mediaFileName;
        }

        public long getSize() {
            return entry.media.length;
        }

        /**
         * Writes the bytes to out with progress; status hears onSuccess once all of them are written.
         */
        public void download(final OutputStream out, final StatusListener status, final ProgressListener progress) {
            channel.client.post(() -> {
                try {
                    ChatStore.stream(entry, out, progress);
                } catch (IOException e) {
                    status.onError(new ErrorInfo(500, "Media download failed: " + e.getMessage()));
                    return;
                }
                status.onSuccess();
            });
        }
    }

    private final Channel channel;
    private final ChatStore.Entry entry;

    Message(Channel channel, ChatStore.Entry entry) {
        this.channel = channel;
        this.entry = entry;
    }

    /**
     * A message outside any channel (its channel has no members), for showing a body that did not come through the
     * chat with a message view.
     */
    public Message(String author, String messageBody, String dateCreated) {
        this(new Channel(null, new ChatStore.Room(null, null)),
                new ChatStore.Entry(0, author, messageBody, null, dateCreated, null, null, null, null));
    }

    public static Options options() {
        return new Options();
    }

    public boolean hasMedia() {
        return entry.media != null;
    }

    public String getMessageBody() {
        return entry.body;
    }

    public long getMessageIndex() {
        return entry.index;
    }

    /** ISO-8601 in UTC, e.g. "2024-05-01T10:15:30.000Z". */
    public String getDateCreated() {
        return entry.dateCreated;
    }

    public String getAuthor() {
        return entry.author;
    }

    public Channel getChannel() {
        return channel;
    }

    public Media getMedia() {
        return hasMedia() ? new Media() : null;
    }
}
