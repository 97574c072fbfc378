/*
 * Builds a chat view for a picture message whose JSON body Gson parses into a PictureMessage, then
 * loads the image at its link into the image view. The time label comes from the message's
 * creation date. The creator label is filled asynchronously by lookupAuthor, and the message's
 * author string is the fallback on error. A null message leaves the view inflated but hidden and
 * without a click handler.
 */
package com.calbenex.trackunitgo.views.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.calbenex.trackunitgo.helpers.ImageLoadHelper;
import com.calbenex.trackunitgo.services.chat.models.PictureMessage;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.UserDescriptor;

public class PictureMessageView extends ChatMessageViewBase {
    @SuppressLint("InflateParams")
    public static View createPictureView(final Context context, final Message message, final String actualMessage,
            boolean isOwnMessage, final PictureMessageClickListener listener)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent and attachToRoot false is what the InflateParams
        // suppression covers. Layout params take effect only once the caller attaches the view.
        View v = inflater.inflate(R.layout.viewholder_chat_message_picturelink, null, false);

        // The JSON comes from actualMessage when it is non-empty, otherwise from the message body.
        // For example, null or "" for actualMessage means the body is parsed.
        if (message != null) {
            //noinspection ConstantConditions
            PictureMessage pictureMessage = (new Gson()).fromJson(
                TextUtils.isEmpty(actualMessage) ? message.getMessageBody() : actualMessage, PictureMessage.class
            );

            TextView tvTime = v.findViewById(R.id.messageTime);
            tvTime.setText(formatDateTime(message.getDateCreated()));

            final TextView messageCreator = v.findViewById(R.id.messageCreator);
            // The callback may run after the view is returned. The final messageCreator and
            // message captures keep both success and error paths able to set the label later.
            ChatMessageViewBase.lookupAuthor(message, new ChatManager.MemberUserCallback() {
                @Override
                public void onSuccess(UserDescriptor descriptor) {
                    messageCreator.setText(descriptor.getFriendlyName());
                }
                @Override
                public void onError(@Nullable ErrorInfo errorInfo) {
                    messageCreator.setText(message.getAuthor());
                }
            });

            // The image load is started only after the JSON has been parsed, because the link
            // comes from the parsed PictureMessage.
            ImageLoadHelper.loadImage(context, v.findViewById(R.id.image), pictureMessage.getLink());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    public static View createPictureViewDefault(final Context context, final Message message, boolean isOwnMessage, final PictureMessageClickListener listener)
    {
        // Passing null as actualMessage makes createPictureView parse the message's own body.
        return createPictureView(context, message, null, isOwnMessage, listener);
    }

    public interface PictureMessageClickListener {
        void onClick();
    }
}
