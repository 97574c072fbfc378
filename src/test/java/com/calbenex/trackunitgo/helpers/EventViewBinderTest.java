/*
 * Inflates the item_unit_event row and binds events to it in two ways. bindEventResponse takes
 * Gson-parsed EventResponse history rows with a numeric type. bindEvent takes EventModel.Event
 * recent rows with a string type. The tests check shown texts, section visibility and overlay
 * backgrounds. They also check whether tapping the row starts BaseEventDetailActivity with the
 * event id. Several tests rebind one view holder to confirm that a recycled row restores sections
 * that an earlier bind hid or showed.
 */
package com.calbenex.trackunitgo.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbenex.trackunitgo.activities.BaseEventDetailActivity;
import com.calbenex.trackunitgo.services.response.EventResponse;
import com.calbenex.trackunitlib.widgets.CalbenexAdapter;
import com.google.gson.Gson;
import com.terberg.trackunitgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.graphql.queries.EventModel;

/** Event list rows (item_unit_event) as the machine's Events and History tabs bind them. */
@RunWith(RobolectricTestRunner.class)
public class EventViewBinderTest {
    /**
     * Robolectric records activities started from this activity, and openedEvent reads them back.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Two distinct drawable objects, so that assertSame shows which overlay bindEvent picked for
     * dismissed and active events.
     */
    private final Drawable active = new ColorDrawable(1);
    private final Drawable dismissed = new ColorDrawable(2);

    private CalbenexAdapter.CalbenexViewHolder<Object> row() {
        return new CalbenexAdapter.CalbenexViewHolder<>(
                LayoutInflater.from(activity).inflate(R.layout.item_unit_event, new FrameLayout(activity), false));
    }

    /**
     * Builds an event whose id is "ev-" plus the type, with MEDIUM criticality and description
     * "Front left". The "data" key is added only when data is non-null; for example, type 1 gives
     * id "ev-1".
     */
    private View bind(CalbenexAdapter.CalbenexViewHolder<Object> row, int type, String data) {
        EventResponse event = new Gson().fromJson("{\"eventId\": \"ev-" + type + "\", \"timeOn\": \"2026-12-16T10:00:00Z\","
                + " \"criticality\": \"MEDIUM\", \"type\": " + type + ", \"description\": \"Front left\""
                + (data != null ? ", \"data\": " + data : "") + "}", EventResponse.class);
        EventViewBinder.bindEventResponse(activity, row, event, 0, 0xFFFF0000, active, dismissed);
        return row.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row and takes the next started intent; null means the click launched nothing.
     * getNextStartedActivity removes the intent it returns, so each call sees only launches made
     * after the previous call.
     */
    private String openedEvent(View row) {
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(BaseEventDetailActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(BaseEventDetailActivity.EXTRA_EVENT_ID);
    }

    @Test
    public void historyRowsOfEachTypeShowTheirPayloadAndOpenTheirDetails() {
        View damage = bind(row(), 1, "{\"title\": \"Flat tyre\"}");
        // A damage report joins its title and the description with " - " and hides the first
        // container.
        assertEquals("Flat tyre - Front left", text(damage, R.id.second_value));
        assertEquals(View.GONE, damage.findViewById(R.id.firstContainer).getVisibility());
        assertEquals("ev-1", openedEvent(damage));

        View precheck = bind(row(), 2, "{\"precheck\": {\"failedAmount\": 2, \"precheckItemsAmount\": 10}}");
        // A pre-check shows failed items over all items, so 2 failed of 10 reads "2 / 10".
        assertEquals("2 / 10", text(precheck, R.id.first_value));
        assertEquals(View.VISIBLE, precheck.findViewById(R.id.firstContainer).getVisibility());

        // A current reading of 151200 past the service mark of 150000 gives "Overdue". The service
        // view replaces the bottom body.
        View service = bind(row(), 6, "{\"payload\": {\"values\": {\"serviceKm\": 150000, \"currentKm\": 151200}}}");
        assertEquals(View.VISIBLE, service.findViewById(R.id.serviceItemView).getVisibility());
        assertEquals(View.GONE, service.findViewById(R.id.eventBodyBottomContainer).getVisibility());
        assertEquals("Overdue", text(service, R.id.serviceItemFirstLabel));
        assertEquals("ev-6", openedEvent(service));

        // The CAN row shows the SPN, and shows FMI even when it is 0. It hides SA and the fault
        // code, which this payload lacks.
        View can = bind(row(), 7, "{\"suspectParameterNumber\": 110, \"failureModeIdentifier\": 0}");
        assertEquals(View.VISIBLE, can.findViewById(R.id.canDetails).getVisibility());
        assertEquals("110", text(can, R.id.errorSPNType));
        assertEquals(View.VISIBLE, can.findViewById(R.id.errorTypeFMI).getVisibility());
        assertEquals(View.GONE, can.findViewById(R.id.errorTypeSA).getVisibility());
        assertEquals(View.GONE, can.findViewById(R.id.faultCodeContainer).getVisibility());

        View alert = bind(row(), 9, "{\"typeDescription\": \"GEOFENCE\"}");
        // The alert label comes through the same mapping as getAlarmTypeText, so "GEOFENCE"
        // becomes "Geofence alarm".
        assertEquals("Geofence alarm", text(alert, R.id.second_value_label));
        assertEquals("ev-9", openedEvent(alert));
    }

    @Test
    public void historyRowsOfUnknownTypeOrUnfitPayloadFallBackAndARecycledRowRecovers() {
        CalbenexAdapter.CalbenexViewHolder<Object> row = row();
        // Both an unknown type (42) and a known type without its data payload fall back to
        // "Unknown event", with the error container shown, the body hidden and the chevron
        // invisible.
        for (View unsupported : new View[]{bind(row, 42, null), bind(row, 2, null)}) {
            assertEquals("Unknown event", text(unsupported, R.id.eventType));
            assertEquals(View.VISIBLE, unsupported.findViewById(R.id.errorContainer).getVisibility());
            assertEquals(View.GONE, unsupported.findViewById(R.id.eventBodyBottomContainer).getVisibility());
            assertEquals(View.INVISIBLE, unsupported.findViewById(R.id.arrowChevron).getVisibility());
        }
        // A fallback row launches nothing when tapped.
        assertNull(openedEvent(row.itemView));

        // Rebinding the same holder with a valid event must show the body and chevron again and
        // hide the error container.
        View damage = bind(row, 1, "{\"title\": \"Flat tyre\"}");
        assertEquals(View.GONE, damage.findViewById(R.id.errorContainer).getVisibility());
        assertEquals(View.VISIBLE, damage.findViewById(R.id.eventBodyBottomContainer).getVisibility());
        assertEquals(View.VISIBLE, damage.findViewById(R.id.arrowChevron).getVisibility());
    }

    @Test
    public void recentEventRowsShowTheirTypeOverlayAndFallbackAndOnlyAlertsOpenNothing() {
        CalbenexAdapter.CalbenexViewHolder<Object> row = row();
        // A recent DAMAGE_REPORT is labelled "Issue"; its padded description comes back trimmed,
        // and the dismissed status selects the dismissed overlay.
        EventViewBinder.bindEvent(activity, row, event("DAMAGE_REPORT", true), active, dismissed);
        assertEquals("Issue", text(row.itemView, R.id.eventType));
        assertEquals("Front left", text(row.itemView, R.id.second_value));
        assertSame(dismissed, row.itemView.findViewById(R.id.eventOverlay).getBackground());
        assertEquals("ev-DAMAGE_REPORT", openedEvent(row.itemView));

        // Alerts get the active overlay and no chevron, and tapping them opens nothing; other
        // recent types open their details.
        EventViewBinder.bindEvent(activity, row, event("ALERT", false), active, dismissed);
        assertSame(active, row.itemView.findViewById(R.id.eventOverlay).getBackground());
        assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.arrowChevron).getVisibility());
        assertNull(openedEvent(row.itemView));

        EventViewBinder.bindEvent(activity, row, event("SERVICE_KM", false), active, dismissed);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.arrowChevron).getVisibility());
        assertEquals("ev-SERVICE_KM", openedEvent(row.itemView));

        // Without a type the row falls back like the history rows and is not tappable.
        EventViewBinder.bindEvent(activity, row, event(null, false), active, dismissed);
        assertEquals("Unknown event", text(row.itemView, R.id.eventType));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.errorContainer).getVisibility());
        assertNull(openedEvent(row.itemView));
    }

    /**
     * The type is written as a JSON string and also names the id; with a null type the "type" key
     * is left out and the id becomes "ev-null".
     */
    private static EventModel.Event event(String type, boolean isDismissed) {
        return new Gson().fromJson("{\"eventId\": \"ev-" + type + "\", \"timeOn\": \"2026-12-16T10:00:00Z\", \"criticality\": \"LOW\","
                + " \"description\": \" Front left \", \"status\": {\"dismissed\": " + isDismissed + "}"
                + (type != null ? ", \"type\": \"" + type + "\"" : "") + "}", EventModel.Event.class);
    }
}
