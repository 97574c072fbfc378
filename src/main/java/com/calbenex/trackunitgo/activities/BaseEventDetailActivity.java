/*
 * Shows one event's detail screen. onCreate asks ServiceHandler for the event named by the
 * EVENT_ID extra, hides the loading view on either outcome, and then either draws the event or
 * shows the error view. showEvent fills the text fields and picks the payload view from the
 * event's integer type. Images in a damage report open GalleryActivity through openGallery.
 */
package com.calbenex.trackunitgo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.activities.common.ToolbarAppCompatActivity;
import com.calbenex.trackunitgo.helpers.DateFormatter;
import com.calbenex.trackunitgo.services.ServiceHandler;
import com.calbenex.trackunitgo.services.chat.models.BaseMessage;
import com.calbenex.trackunitgo.services.response.EventResponse;
import com.calbenex.trackunitgo.views.ServiceItemView;
import com.calbenex.trackunitgo.views.chat.CanDataMessageView;
import com.calbenex.trackunitgo.views.chat.DamageReportMessageView;
import com.calbenex.trackunitgo.views.chat.PrecheckMessageView;
import com.twilio.chat.Message;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Loads the event of the EVENT_ID extra and shows its description, time and id, and its payload
 * with the chat message view of its kind: damage report (read only), pre-check (all items),
 * service status, or CAN data for CAN errors and machine faults.
 */
public class BaseEventDetailActivity extends ToolbarAppCompatActivity {

    /**
     * Intent extra key that callers set to the id of the event to show.
     */
    public static final String EXTRA_EVENT_ID = "EVENT_ID";

    /**
     * The form of an event id shown to the user.
     */
    public static String getEventId(String eventId) {
        // Returned unchanged; showEvent prefixes it with "ID: ".
        return eventId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        setupToolbar(getString(R.string.event_detail_title));

        ServiceHandler.loadEvent(getIntent().getStringExtra(EXTRA_EVENT_ID), new ServiceHandler.OnResponseListener<EventResponse>() {
            @Override
            public void onSuccess(EventResponse response) {
                // The load can finish after the screen was closed; the views of a destroyed
                // activity are then left alone.
                if (!isDestroyed()) {
                    findViewById(R.id.event_detail_loading).setVisibility(View.GONE);
                    showEvent(response);
                }
            }

            @Override
            public void onError(Throwable t) {
                Timber.e(t);
                if (!isDestroyed()) {
                    findViewById(R.id.event_detail_loading).setVisibility(View.GONE);
                    findViewById(R.id.event_detail_error).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showEvent(EventResponse event) {
        ((TextView) findViewById(R.id.event_detail_description)).setText(event.getDescription());
        ((TextView) findViewById(R.id.event_detail_time)).setText(DateFormatter.formatEventTime(event.getTimeOn()));
        ((TextView) findViewById(R.id.eventId)).setText(String.format("ID: %s", getEventId(event.getEventId())));

        ViewGroup payload = findViewById(R.id.event_detail_payload);
        // Type values without a case fall to default and get no payload view.
        switch (event.getType()) {
            case 1:
                // The true flag makes the damage report view read only. Taps do nothing, and
                // tapping an image opens the gallery at that image.
                payload.addView(DamageReportMessageView.createFromBody(this, null, event.getBody(), true, new DamageReportMessageView.DamageReportMessageListener() {
                    @Override
                    public void onTap() {
                    }

                    @Override
                    public void onImageClick(List<String> images, int position) {
                        openGallery(images, position);
                    }
                }));
                break;
            case 2:
                // The pre-check view reads its items from the event body; the message passed with
                // it is a new BaseMessage with nothing set.
                payload.addView(PrecheckMessageView.createPrecheckViewWithBody(this, new BaseMessage(), event.getBody(), false, null));
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                // Four types share the service view, which is part of the layout rather than added
                // to the payload container, and it stays hidden until binding succeeds.
                ServiceItemView serviceItemView = findViewById(R.id.serviceItemView);
                // A failed bind is logged and skipped, so the visibility is never set and the view
                // stays hidden, while the rest of the screen still shows.
                try {
                    serviceItemView.bindEventResponse(event, null);
                    serviceItemView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Timber.e(e);
                }
                break;
            case 7:
            case 8:
            case 10:
                // The CAN view takes its time and author from a message; the event is its own.
                Message message = new Message(getString(R.string.event_detail_author), event.getBody(), event.getTimeOn());
                payload.addView(CanDataMessageView.createFromBody(this, message, event.getBody(), null));
                break;
            default:
                // Alerts have no payload view; the description says it all.
                break;
        }
    }

    private void openGallery(List<String> images, int position) {
        Intent intent = new Intent(this, GalleryActivity.class);
        Bundle bundle = new Bundle();
        // putStringArrayList needs an ArrayList, so the list is copied into one.
        bundle.putStringArrayList("ARRAY_OF_IMAGES", new ArrayList<>(images));
        // The gallery receives the images and the tapped index under these two keys.
        bundle.putInt("IMAGE_SELECTED", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
