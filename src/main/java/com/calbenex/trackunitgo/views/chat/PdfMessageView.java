/*
 * Builds the chat bubble for a PDF attachment, showing the media file name, the creation date and
 * time, and the author resolved through the base class lookup. It does not load the file itself. A
 * tap hands this bubble's progress text and progress bar to the listener, which can drive the
 * download and report progress in them. A null message yields a hidden view.
 */
package com.calbenex.trackunitgo.views.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.User;
import com.twilio.chat.UserDescriptor;

public class PdfMessageView extends ChatMessageViewBase{
    public static View create(final Context context, final Message message, User account, final PdfMessageListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View pdfMessageView = inflater.inflate(R.layout.viewholder_chat_message_pdf, null, false);
        if(message != null) {
            final TextView messageTimeTextView = (TextView) pdfMessageView.findViewById(R.id.messageTime);
            final TextView fileNameTextView = (TextView) pdfMessageView.findViewById(R.id.messageBody);
            final TextView progressTextView = (TextView) pdfMessageView.findViewById(R.id.progressText);
            final ProgressBar progressBar = (ProgressBar) pdfMessageView.findViewById(R.id.downloadProgress);

            // The bar is reset to a 0–100 scale, so whatever updates it after onDownloadTap should
            // report percentages.
            progressBar.setMax(100);
            progressBar.setProgress(0);

            // The message must carry media, because the file name is read from getMedia() without
            // a hasMedia check.
            String fileName = message.getMedia().getFileName();

            fileNameTextView.setText(fileName);

            String messageDate = formatDateTime(message.getDateCreated());

            messageTimeTextView.setText(messageDate);

            final TextView creator = (TextView) pdfMessageView.findViewById(R.id.messageCreator);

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

            final ImageView imageView = (ImageView) pdfMessageView.findViewById(R.id.pdfIcon);


            pdfMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener receives this bubble's own views, so any updates it makes
                        // appear in place. With no listener, taps do nothing.
                        listener.onDownloadTap(progressTextView, progressBar);
                    }
                }
            });
        }
        else {
            pdfMessageView.setVisibility(View.GONE);
        }

        return pdfMessageView;
    }

    public interface PdfMessageListener {
        void onDownloadTap(TextView progressText, ProgressBar progressBar);
    }
}
