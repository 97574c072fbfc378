/*
 * Builds the chat bubble for an image attachment, with one layout for right-aligned bubbles and
 * another for the rest. It fills in the time, date and author, then calls the base loadMedia with
 * persist set, so downloaded bytes are cached under the media SID and later loads can read them
 * from disk. When the bytes arrive, they are decoded into a Bitmap and shown, the progress
 * indicator is hidden, and a tap hands the cache file path to the listener. A null message yields
 * a hidden view.
 */
package com.calbenex.trackunitgo.views.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.UserDescriptor;

import java.io.ByteArrayOutputStream;

public class ImageMessageView extends ChatMessageViewBase {
    public static View create(final Context context, final Message message, boolean alignRight, final ImageMessageListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layout;

        // alignRight only selects the layout. Both layouts are searched for the same view ids
        // below, so each one needs all of them.
        if(alignRight) {
            layout = R.layout.viewholder_chat_message_image;
        }
        else {
            layout = R.layout.viewholder_chat_message_image_other;
        }

        View imageMessageView = inflater.inflate(layout, null, false);
        if(message != null) {
            final View progressBar = imageMessageView.findViewById(R.id.progressBar);

            String messageTime = formatTime(message.getDateCreated());
            TextView messageTimeTextView = (TextView) imageMessageView.findViewById(R.id.messageTime);

            messageTimeTextView.setText(messageTime);

            String messageDate = formatDate(message.getDateCreated());
            TextView messageDateTextView = (TextView) imageMessageView.findViewById(R.id.messageDate);

            messageDateTextView.setText(messageDate);

            final TextView creator = (TextView) imageMessageView.findViewById(R.id.messageCreator);

            lookupAuthor(message, new ChatManager.MemberUserCallback() {
                @Override
                public void onSuccess(UserDescriptor userDescriptor) {
                    creator.setText(userDescriptor.getFriendlyName());
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    creator.setText(message.getAuthor());
                }
            });

            final ImageView imageView = (ImageView) imageMessageView.findViewById(R.id.image);

            // Because persist is true, downloaded bytes are written to the cache file before
            // onFileReady, so the path later given to the listener normally names a file on disk.
            loadMedia(context, message, new MediaDownloadCallback() {

                @Override
                public void onFileReady(ByteArrayOutputStream outputStream, String filePath) {
                    // The progress indicator is hidden as soon as the bytes arrive, whether or not
                    // they decode.
                    progressBar.setVisibility(View.GONE);

                    try {
                        byte[] b = outputStream.toByteArray();
                        // decodeByteArray returns null instead of throwing for data it cannot
                        // decode, so such bytes leave an empty image view.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    // filePath is the cache location from loadMedia, and it is
                                    // captured per bubble so each image opens its own file.
                                    listener.onImageTap(filePath);
                                }
                            }
                        });
                    }
                    catch (Exception e) {
                        // Any exception while decoding or showing the image hides the image view
                        // instead of propagating.
                        imageView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onProgress(long completedBytes) {
                    // No op
                }

                @Override
                public void onCompleted(String mediaSid) {
                    // No op
                }

                @Override
                public void onStarted() {
                    // No op
                }

                // Errors are ignored, so after a failed load the progress indicator stays visible
                // and the image view keeps its layout state.
                @Override
                public void onError(ErrorInfo errorInfo) {
                    // No op
                }
            }, true);
        }
        else {
            imageMessageView.setVisibility(View.GONE);
        }

        return imageMessageView;
    }

    public interface ImageMessageListener {
        void onImageTap(String path);
    }
}
