/*
 * Robolectric tests of the event detail screen: each check builds the activity with an event id
 * extra, waits until its loading indicator is gone, and then reads texts from the header, the
 * payload container and the service item row. Different event ids lead to different payload
 * layouts, such as damage, pre-check, service and CAN, or to no payload view at all for an alert.
 * The JUnit rule sets up TestEnv.Backend with a user name and password before each test.
 */
package com.calbenex.trackunitgo.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenex.trackunitgo.TestEnv;
import com.terberg.trackunitgo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseEventDetailActivityTest {
    @Rule
    public final TestEnv.Backend env = new TestEnv.Backend("anna", "secret1");

    /** Opens the details of an event as EventNavigator does and waits until it has loaded. */
    private static BaseEventDetailActivity open(String eventId) {
        BaseEventDetailActivity activity = Robolectric.buildActivity(BaseEventDetailActivity.class,
                new Intent().putExtra(BaseEventDetailActivity.EXTRA_EVENT_ID, eventId)).setup().get();
        // The error test below also passes through here, so the indicator is hidden after a failed
        // load as well as after a successful one; waiting on GONE covers both outcomes.
        TestEnv.waitFor(() -> activity.findViewById(R.id.event_detail_loading).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(BaseEventDetailActivity activity, int id) {
        // Searching from the decor view reaches every view in the window, not only those under the
        // content root.
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void detailsShowTheEventWithTheViewOfItsPayload() {
        BaseEventDetailActivity damage = open("ev-9001");
        assertEquals("Left front, found at start of shift", text(damage, R.id.event_detail_description));
        assertEquals("ID: ev-9001", text(damage, R.id.eventId));
        ViewGroup payload = damage.findViewById(R.id.event_detail_payload);
        // The lookup is scoped to the payload container, so it checks the view inflated for this
        // event's payload.
        assertEquals("80 %", text(payload, R.id.severity));
        assertEquals("Anna Larsen", text(payload, R.id.createdBy));

        // A pre-check lays out all its items, not only the failed one.
        ViewGroup precheck = open("ev-9012").findViewById(R.id.event_detail_payload);
        assertEquals("1", text(precheck, R.id.failedAmount));
        assertEquals("3", text(precheck, R.id.totalAmount));
        RecyclerView items = precheck.findViewById(R.id.precheckSummeryRecyclerView);
        // The recycler view lays out its rows after the payload is bound, so the test waits; the
        // count of 3 matches the total amount shown above.
        TestEnv.waitFor(() -> items.getChildCount() == 3);

        BaseEventDetailActivity service = open("ev-9003");
        assertEquals(View.VISIBLE, service.findViewById(R.id.serviceItemView).getVisibility());
        assertEquals("Hours", text(service, R.id.serviceItemHeader));
        assertEquals("2590", text(service, R.id.serviceItemSecondValue));

        ViewGroup can = open("ev-9002").findViewById(R.id.event_detail_payload);
        assertEquals("Coolant temperature", text(can, R.id.canLabelLeft));
        assertEquals("108C", text(can, R.id.canValueLeft));

        // An alert has no payload view.
        BaseEventDetailActivity alert = open("ev-9009");
        assertEquals("Left the South yard zone", text(alert, R.id.event_detail_description));
        // The payload container stays empty and the service row is hidden, so only the header
        // fields describe an alert.
        assertEquals(0, ((ViewGroup) alert.findViewById(R.id.event_detail_payload)).getChildCount());
        assertEquals(View.GONE, alert.findViewById(R.id.serviceItemView).getVisibility());
    }

    @Test
    public void anEventTheBackendDoesNotKnowShowsTheError() {
        BaseEventDetailActivity activity = open("ev-0000");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.event_detail_error).getVisibility());
        // On an unknown event the description is never filled in, so it stays an empty string.
        assertEquals("", text(activity, R.id.event_detail_description));
    }
}
