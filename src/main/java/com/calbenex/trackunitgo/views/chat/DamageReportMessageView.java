/*
 * Builds the chat bubble for a damage report, whose JSON body Gson parses into
 * DamageReportMessage. It shows the severity as a percentage, a coloured status label, the
 * creator, the creation time and date, and the trimmed description. When the report has images, it
 * also shows an image pager with dot indicators. Image pages are bound by DamageImagePagerBinder,
 * which routes image taps to onImageClick, while taps elsewhere on the bubble go to onTap. The
 * bubble is hidden only when parsing fails or yields null, not because the message itself is null.
 */
package com.calbenex.trackunitgo.views.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.services.chat.models.DamageReportMessage;
import com.calbenex.trackunitlib.widgets.CalbenexPagerAdapter;
import com.calbenex.trackunitlib.widgets.CalbenexViewPager;
import com.twilio.chat.Message;

import java.util.List;

public class DamageReportMessageView extends ChatMessageViewBase {
    public static View create(final Context context, final Message message, final DamageReportMessageListener listener) {
        // Never passes a body override, and always sets readOnly to false.
        return createFromBody(context, message, null, false, listener);
    }

    public static View createFromBody(final Context context, final Message message, final String messageBody, boolean readOnly, final DamageReportMessageListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View damageReportMessageView = inflater.inflate(R.layout.viewholder_chat_message_damage, null, false);
        Gson gson = new Gson();
        DamageReportMessage damageReportMessage;
        try {
            // An explicit body is used first, then the message's own body. With neither, the
            // literal "-" is parsed, and the result of that parse decides visibility below.
            damageReportMessage = gson.fromJson(TextUtils.isEmpty(messageBody) ? message != null ? message.getMessageBody() : "-" : messageBody, DamageReportMessage.class);
        } catch (JsonSyntaxException e) {
            // JsonSyntaxException is the only exception caught here.
            damageReportMessage = null;
        }
        // If parsing yields null or fails, the view is returned hidden.
        if(damageReportMessage != null) {
            ((TextView)damageReportMessageView.findViewById(R.id.severity)).setText(String.valueOf(damageReportMessage.getSeverity()) + " %");
            TextView statusText = damageReportMessageView.findViewById(R.id.status);
            // State 0 shows "Open", 1 shows "In progress" and 2 shows "Closed", each with its own
            // colour resource. Any other value leaves the status text and colour as the layout
            // defines them.
            switch(damageReportMessage.getState()) {
                case 0:
                    statusText.setText("Open");
                    statusText.setTextColor(ContextCompat.getColor(context, R.color.precheck_pos_color));
                    break;
                case 1:
                    statusText.setText("In progress");
                    statusText.setTextColor(ContextCompat.getColor(context, R.color.precheck_na_color));
                    break;
                case 2:
                    statusText.setText("Closed");
                    statusText.setTextColor(ContextCompat.getColor(context, R.color.precheck_neg_color));
                    break;
            }
            ((TextView)damageReportMessageView.findViewById(R.id.createdBy)).setText(String.valueOf(damageReportMessage.getName()));
            ((TextView)damageReportMessageView.findViewById(R.id.messageTime)).setText(formatTime(damageReportMessage.getCreated()));
            ((TextView)damageReportMessageView.findViewById(R.id.messageDate)).setText(formatDate(damageReportMessage.getCreated()));
            ((TextView)damageReportMessageView.findViewById(R.id.description)).setText(!TextUtils.isEmpty(damageReportMessage.getDescription()) ? damageReportMessage.getDescription().trim() : "");

            CalbenexViewPager imageViewPager = (CalbenexViewPager) damageReportMessageView.findViewById(R.id.image_view_pager);
            TabLayout tabLayout = (TabLayout) damageReportMessageView.findViewById(R.id.image_tab_dots);

            // A null or empty URL list hides both the pager and the dots.
            if(damageReportMessage.getImageUrls() != null && damageReportMessage.getImageUrls().size() > 0) {
                // The adapter inflates one page layout per URL. The binder then fills each page
                // and wires its tap to onImageClick with that page's index.
                imageViewPager.setAdapter(new CalbenexPagerAdapter<>(context,
                        damageReportMessage.getImageUrls(),
                        R.layout.viewholder_chat_message_damagereport_image_item,
                        new DamageImagePagerBinder(context, listener, damageReportMessage)));
                imageViewPager.setVisibility(View.VISIBLE);

                // Dots appear only for two or more images, so a single image shows the pager
                // alone. Passing true to setupWithViewPager lets the tabs follow later adapter
                // changes.
                if(damageReportMessage.getImageUrls().size() > 1) {
                    tabLayout.setupWithViewPager(imageViewPager, true);
                    tabLayout.setVisibility(View.VISIBLE);
                }
                else {
                    tabLayout.setVisibility(View.GONE);
                }
            }
            else {
                imageViewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            }

            damageReportMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, bubble taps do nothing.
                    if (listener != null) {
                        listener.onTap();
                    }
                }
            });
        }
        else {
            damageReportMessageView.setVisibility(View.GONE);
        }

        return damageReportMessageView;
    }

    public interface DamageReportMessageListener {
        void onTap();
        void onImageClick(List<String> images, int position);
    }
}
