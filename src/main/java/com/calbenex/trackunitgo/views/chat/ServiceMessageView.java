/*
 * Renders a service-due notice from a JSON message body. The body is first parsed as a BaseMessage
 * to read its type, which selects the layout and the typed model the same text is parsed into
 * again. The calendar type shows whole days since the service date and that date. The km and hour
 * types fill three value slots with the service, current and warning figures. An unmatched type
 * keeps the overdue layout with only the time and date filled. There is no null check or exception
 * handling here, and the click handler is always attached.
 */
package com.calbenex.trackunitgo.views.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.DisplayFormatter;
import com.calbenex.trackunitgo.services.chat.models.BaseMessage;
import com.calbenex.trackunitgo.services.chat.models.ServiceCalendarMessage;
import com.calbenex.trackunitgo.services.chat.models.ServiceHourMessage;
import com.calbenex.trackunitgo.services.chat.models.ServiceKmMessage;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public abstract class ServiceMessageView extends ChatMessageViewBase {
    public static View createServiceView(final Context context, final BaseMessage message, final ServiceMessageClickListener listener) {
        return createServiceViewWithBody(context, message, null, listener);
    }

    public static View createServiceViewWithBody(final Context context, final BaseMessage message, final String actualMessage,
                                                 final ServiceMessageClickListener listener)
    {
        //noinspection ConstantConditions
        final String messageText = TextUtils.isEmpty(actualMessage) ? message.getMessage().getMessageBody() : actualMessage;
        // This first parse reads only the common fields, the type and creation time. The
        // type-specific payload is parsed later from the same text.
        BaseMessage msg = (new Gson()).fromJson(messageText, BaseMessage.class);

        LayoutInflater inflater = LayoutInflater.from(context);

        //Get the correct layout based on the service type calendar
        int resource = (msg.getType().equals("servicecalender")) ? R.layout.viewholder_chat_message_service_overdue_calendar : R.layout.viewholder_chat_message_service_overdue;

        View v = inflater.inflate(resource, null);

        final ImageView imgCalendar = v.findViewById(R.id.icon);
        TextView tvTypeHeader = v.findViewById(R.id.service_type);

        final TextView tvTime = v.findViewById(R.id.messageTime);
        // Time and date come from the message's creation field and are set for every type,
        // including unmatched ones.
        tvTime.setText(formatTime(msg.getCreated()));
        final TextView tvDate = v.findViewById(R.id.messageDate);
        tvDate.setText(formatDate(msg.getCreated()));

        View firstContainer = v.findViewById(R.id.firstContainer);
        TextView firstContainerTitle = v.findViewById(R.id.first_value_label);
        TextView firstContainerValue = v.findViewById(R.id.first_value);

        View secondSpacer = v.findViewById(R.id.secondSpacer);
        View secondContainer = v.findViewById(R.id.secondContainer);
        TextView secondContainerTitle = v.findViewById(R.id.second_value_label);
        TextView secondContainerValue = v.findViewById(R.id.second_value);

        if ( msg.getType().equals("servicecalender") ) {
            tvTypeHeader.setText(context.getString(R.string.service_type_date_header));
            imgCalendar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_service_calendar));
            ServiceCalendarMessage scm = (new Gson()).fromJson(
                    messageText,
                    ServiceCalendarMessage.class
            );
            // The service date string is parsed by Joda's DateTime.parse, which expects ISO 8601
            // text.
            DateTime dateTime = DateTime.parse((scm.getPayload().getData()).getServiceDate());
            DateTime now = DateTime.now();
            // The duration runs from the service date to now, so it is positive when the date has
            // passed. For example, a date 3.5 days ago shows 3, because getStandardDays truncates;
            // a future date gives a negative count.
            Duration duration = new Duration(dateTime, now);
            firstContainerTitle.setText("Overdue");
            firstContainerValue.setText(String.valueOf(duration.getStandardDays()));
            firstContainerValue.setTextColor(ContextCompat.getColor(context, R.color.overdue_service));

            // Service Date
            String sdStr = context.getString(R.string.service_type_until_next_format);
            // The format string's "%@" placeholder is replaced with the unit text, the same
            // substitution the km and hour branches use.
            sdStr = sdStr.replace("%@", context.getString(R.string.service_type_date_extended_uom));
            secondContainerTitle.setText(sdStr);

            // Service Date Value
            secondContainerValue.setText(dateTime.toString("dd.MM.yyyy HH:mm"));

            // The calendar layout uses only two slots, so the third spacer and container keep
            // their visibility from the layout.
            secondSpacer.setVisibility(View.VISIBLE);
            secondContainer.setVisibility(View.VISIBLE);
        }
        else {
            View thirdSpacer = v.findViewById(R.id.thirdSpacer);
            View thirdContainer = v.findViewById(R.id.thirdContainer);
            TextView thirdContainerTitle = v.findViewById(R.id.third_value_label);
            TextView thirdContainerValue = v.findViewById(R.id.third_value);

            // Only the km and hour types reach this switch; the calendar type was handled above.
            switch (msg.getType()) {
                case "servicekm":
                    tvTypeHeader.setText(context.getString(R.string.service_type_mileage_header));

                    imgCalendar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_service_compass));
                    ServiceKmMessage kmMsg = (new Gson()).fromJson(messageText, ServiceKmMessage.class);

                    // Service LeftOver Mileage
                    String smStr = context.getString(R.string.service_type_until_next_format);
                    smStr = smStr.replace("%@", DisplayFormatter.getDistanceUnit(context));
                    firstContainerTitle.setText(smStr);
                    firstContainerValue.setTextColor(ContextCompat.getColor(context, R.color.overdue_service));
                    firstContainerValue.setText(String.valueOf(kmMsg.getPayload().getData().getServiceKm()));

                    // Current Mileage
                    secondContainerTitle.setText(DisplayFormatter.getDistanceUnit(context));
                    secondContainerValue.setText(String.valueOf(kmMsg.getPayload().getData().getCurrentKm()));

                    // Warning Mileage
                    thirdContainerValue.setText(String.valueOf(kmMsg.getPayload().getData().getWarningKm()));

                    secondSpacer.setVisibility(View.VISIBLE);
                    secondContainer.setVisibility(View.VISIBLE);
                    // All three slots are made visible for this type, along with the spacers
                    // between them.
                    thirdSpacer.setVisibility(View.VISIBLE);
                    thirdContainer.setVisibility(View.VISIBLE);
                    break;
                case "servicehour2":
                // Both hour type strings fall through to the same rendering and the same
                // ServiceHourMessage model.
                case "servicehour":
                    tvTypeHeader.setText(context.getString(R.string.service_type_hour_header));
                    imgCalendar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_service_clock));
                    ServiceHourMessage hourMsg = (new Gson()).fromJson(
                            messageText,
                            ServiceHourMessage.class
                    );

                    // Service LeftOver Hour
                    String shStr = context.getString(R.string.service_type_until_next_format);
                    // The hour header string is substituted into the until-next format as its
                    // unit.
                    shStr = shStr.replace("%@", context.getString(R.string.service_type_hour_header));
                    firstContainerTitle.setText(shStr);
                    firstContainerValue.setTextColor(ContextCompat.getColor(context, R.color.overdue_service));
                    firstContainerValue.setText(String.valueOf(hourMsg.getPayload().getData().getServiceRun()));

                    // Current Hour
                    secondContainerTitle.setText(context.getString(R.string.service_type_hour_extended_uom));
                    secondContainerValue.setText(String.valueOf(hourMsg.getPayload().getData().getCurrentRun()));

                    // Warning Hour
                    thirdContainerValue.setText(String.valueOf(hourMsg.getPayload().getData().getWarningRun()));

                    secondSpacer.setVisibility(View.VISIBLE);
                    secondContainer.setVisibility(View.VISIBLE);
                    thirdSpacer.setVisibility(View.VISIBLE);
                    thirdContainer.setVisibility(View.VISIBLE);
                    break;
                // An unmatched type fills no value slots and changes no visibility, leaving only
                // the header time and date filled.
                default:
                    break;
            }
        }

        // The click handler is attached for every type; a null listener makes taps no-ops.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });

        return v;
    }

    public interface ServiceMessageClickListener {
        void onClick();
    }
}
