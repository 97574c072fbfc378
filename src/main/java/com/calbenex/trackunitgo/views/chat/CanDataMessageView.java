/*
 * Builds a chat bubble for a message whose body is JSON describing CAN parameters. The JSON comes
 * from an explicit body string when one is given, and otherwise from the chat message. Gson parses
 * it into CanDataMessage. The bubble shows the creation time, the author name resolved through the
 * base class lookup, and a two-column grid of parameter rows, each followed by a divider. A tap on
 * the bubble goes to the optional listener, and a null message yields an inflated but hidden view.
 */
package com.calbenex.trackunitgo.views.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.calbenex.trackunitgo.services.chat.models.CanDataMessage;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.UserDescriptor;

public class CanDataMessageView extends ChatMessageViewBase {
    /**
     * Always parses the chat message's own body, because it passes a null override to
     * createFromBody.
     */
    public static View create(final Context context, final Message message, CanDataMessageListener listener) {
        return createFromBody(context, message, null, listener);
    }

    public static View createFromBody(final Context context, final Message message, final String messageBody, final CanDataMessageListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View canDataMessageView = inflater.inflate(R.layout.viewholder_chat_message_candata, null);
        if(message != null) {
            Gson gson = new Gson();
            // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
            // stored message body.
            CanDataMessage canDataMessage = gson.fromJson(!TextUtils.isEmpty(messageBody) ? messageBody : message.getMessageBody(), CanDataMessage.class);

            TextView messageTimeTextView = (TextView) canDataMessageView.findViewById(R.id.messageTime);

            messageTimeTextView.setText(formatDateTime(message.getDateCreated()));

            ImageView creatorAvatar = (ImageView) canDataMessageView.findViewById(R.id.messageImage);
            final TextView creator = (TextView) canDataMessageView.findViewById(R.id.messageCreator);

            // The author lookup completes later. The final creator TextView is captured so the
            // callback can fill it in, and the raw author identity is used when the descriptor
            // cannot be fetched.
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

            // Without a parameter list no rows are added and the container stays empty.
            if(canDataMessage.getCanParameters() != null) {
                int count = canDataMessage.getCanParameters().size();

                LinearLayout canParentHolder = (LinearLayout) canDataMessageView.findViewById(R.id.canContainer);

                LayoutInflater layoutInflater = LayoutInflater.from(context);

                // Two parameters per row: left and right column
                for(int i = 0; i < count; i++) {
                    CanDataMessage.CanParameter canParameter = canDataMessage.getCanParameters().get(i);

                    // Null fields become empty strings, so the labels and the value-plus-unit text
                    // never show the word null.
                    String leftCanLabel = canParameter.getParameter() != null ? canParameter.getParameter() : "";
                    String leftCanValue = canParameter.getValue() != null ? canParameter.getValue() : "";
                    String leftCanUnit = canParameter.getUnit() != null ? canParameter.getUnit() : "";

                    String rightCanLabel;
                    String rightCanValue;
                    String rightCanUnit;

                    View rowView = layoutInflater.inflate(R.layout.viewholder_chat_message_candata_row, null);

                    canParentHolder.addView(rowView);

                    TextView canLabelLeft = (TextView) rowView.findViewById(R.id.canLabelLeft);
                    TextView canValueLeft = (TextView) rowView.findViewById(R.id.canValueLeft);
                    TextView canLabelRight = (TextView) rowView.findViewById(R.id.canLabelRight);
                    TextView canValueRight = (TextView) rowView.findViewById(R.id.canValueRight);

                    canLabelLeft.setText(leftCanLabel);
                    // Value and unit are joined without a separator: value "85" with unit "%"
                    // displays as "85%".
                    canValueLeft.setText(leftCanValue + leftCanUnit);

                    int nextIndex = i + 1;

                    // With 5 parameters, i=0 fills left 0 and right 1 and then moves on to i=2.
                    // Next, i=2 pairs 2 with 3. Last, i=4 has no partner, so its right column
                    // keeps whatever the row layout defines. That makes 3 rows.
                    if(nextIndex < count) {
                        CanDataMessage.CanParameter nextCanParameter = canDataMessage.getCanParameters().get(nextIndex);

                        rightCanLabel = nextCanParameter.getParameter() != null ? nextCanParameter.getParameter() : "";
                        rightCanValue = nextCanParameter.getValue() != null ? nextCanParameter.getValue() : "";
                        rightCanUnit = nextCanParameter.getUnit() != null ? nextCanParameter.getUnit() : "";

                        canLabelRight.setText(rightCanLabel);
                        canValueRight.setText(rightCanValue + rightCanUnit);

                        // Together with the loop's own increment this advances by two, so a
                        // parameter shown on the right is never drawn again on the left.
                        i++;
                    }

                    // A divider follows every row, including the last one.
                    rowView = layoutInflater.inflate(R.layout.viewholder_chat_message_candata_row_divider, null);
                    canParentHolder.addView(rowView);
                }
            }

            canDataMessageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener may be null, in which case taps are ignored.
                        if (listener != null) {
                            listener.onTap();
                        }
                    }
            });
        }
        else {
            canDataMessageView.setVisibility(View.GONE);
        }

        return canDataMessageView;
    }

    public interface CanDataMessageListener {
        void onTap();
    }
}
