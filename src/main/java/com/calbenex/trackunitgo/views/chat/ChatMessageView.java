/*
 * Builds a standalone view for one plain text chat message, choosing the own-message or
 * other-party layout and filling in time, date, body and author. When a message object is present,
 * the author label is filled by a user lookup. If that lookup fails, or no message object was
 * given, the label falls back to the plain author string. A null body hides the inflated view
 * instead of filling it, so the caller still gets a view back. The default variant reads every
 * field from the message itself before delegating.
 */
package com.calbenex.trackunitgo.views.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.UserDescriptor;

public abstract class ChatMessageView extends ChatMessageViewBase {
    public static View createChatMessageView(final Context context, final Message message,
                                             final String messageDate, final String messageBody, final String messageAuthor,
                                             boolean isOwnMessage, final ChatMessageClickListener listener)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The null parent means the XML root's layout params are not applied until the caller adds
        // this view to a container.
        View v = inflater.inflate(
            isOwnMessage ? R.layout.viewholder_chat_message : R.layout.viewholder_chat_message_other,
            null
        );

        if (messageBody != null) {
            TextView tvTime = v.findViewById(R.id.messageTime);
            tvTime.setText(formatTime(messageDate));
            TextView tvDate = v.findViewById(R.id.messageDate);
            tvDate.setText(formatDate(messageDate));
            TextView tvMessage = v.findViewById(R.id.messageBody);
            tvMessage.setText(!TextUtils.isEmpty(messageBody) ? messageBody.trim() : "");

            ImageView ivMessage = v.findViewById(R.id.messageImage);

            final TextView messageCreator = v.findViewById(R.id.messageCreator);
            // The lookup callback can run after this method has returned, so the creator label may
            // change after the view is already on screen. This is why messageCreator is captured
            // as final.
            if (message != null) {
                lookupAuthor(message, new ChatManager.MemberUserCallback() {
                    @Override
                    public void onSuccess(UserDescriptor descriptor) {
                        messageCreator.setText(descriptor.getFriendlyName());
                    }

                    @Override
                    public void onError(@Nullable ErrorInfo errorInfo) {
                        messageCreator.setText(messageAuthor);
                    }
                });
            }
            else {
                // Without a message object there is nothing to look up, so the author string
                // passed by the caller is shown directly.
                messageCreator.setText(messageAuthor);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener turns taps into no-ops instead of failing.
                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
        }
        else {
            v.setVisibility(View.GONE);
        }

        return v;
    }

    public static View createChatMessageViewDefault(final Context context, final Message message,
                                             boolean isOwnMessage, final ChatMessageClickListener listener)
    {
        // The message's getters are called before delegating, so message must not be null here.
        // Through this path the no-message author fallback in createChatMessageView is never
        // reached.
        return createChatMessageView(context, message, message.getDateCreated(), message.getMessageBody(), message.getAuthor(), isOwnMessage, listener);
    }

    public interface ChatMessageClickListener {
        void onClick();
    }
}
