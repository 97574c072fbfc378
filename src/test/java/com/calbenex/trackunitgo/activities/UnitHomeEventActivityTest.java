/*
 * Covers the unit home screen opened for one machine: the events tab, the live tab with its map
 * and directions, and the history tab with a service row. It also covers the follow switch with
 * and without a reachable backend, and the chat button behind a feature flag. Each test starts the
 * screen through open, which waits for the follow switch to appear and the loading overlay to go,
 * so the first poll has finished before any check. rows and map wrap the asynchronous parts,
 * waiting for a fragment's list to fill and for the map callback.
 */
package com.calbenex.trackunitgo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calbenex.trackunitgo.TestEnv;
import com.calbenex.trackunitgo.helpers.RefreshBroadcaster;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.terberg.trackunitgo.R;
import com.twilio.chat.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.chat.EventHistoryFragment;
import app.chat.UnitEventsFragment;

@RunWith(RobolectricTestRunner.class)
public class UnitHomeEventActivityTest {
    /**
     * The flags are set to an empty JSON object, so the chat flag is off unless a test turns it on
     * with TestEnv.flags.
     */
    @Rule
    public final TestEnv.Backend env = new TestEnv.Backend("anna", "secret1").flags("{}");

    /** Opens a machine as EventNavigator.openMachineDetails does and waits for its follow state and first poll. */
    private static UnitHomeEventActivity open(int unitId) {
        // Only UNIT_ID is put in the intent; everything else shown about the machine comes from
        // the backend.
        UnitHomeEventActivity activity = Robolectric.buildActivity(UnitHomeEventActivity.class,
                new Intent().putExtra("UNIT_ID", unitId)).setup().get();
        // favoriteContainer is checked for null first because the layout may not be there yet when
        // polling starts.
        TestEnv.waitFor(() -> activity.findViewById(R.id.favoriteContainer) != null
                && activity.findViewById(R.id.favoriteContainer).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Clicks the child of the button bar at index and checks that the pager followed; indexes 1
     * and 2 are the live and history tabs in these tests.
     */
    private static void tab(UnitHomeEventActivity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.buttonBar)).getChildAt(index).performClick();
        assertEquals(index, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** The event list of the tab's fragment once it has rows, laid out down to the given row. */
    private static RecyclerView rows(UnitHomeEventActivity activity, Class<? extends Fragment> tab, int upTo) {
        // One-element array so that the lambda can store the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        TestEnv.waitFor(() -> {
            // The fragments are searched anew on each poll, since the tab's fragment and its view
            // may only exist after the tab is shown; the last matching fragment with a view wins.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.eventsList);
                }
            }
            // Waits until the list has a row at position upTo, which also means upTo must be below
            // the final item count.
            return list[0] != null && list[0].getAdapter().getItemCount() > upTo;
        });
        // Scrolling makes the RecyclerView bind that row; findViewHolderForAdapterPosition returns
        // null for rows that are not laid out.
        list[0].scrollToPosition(upTo);
        TestEnv.waitFor(() -> list[0].findViewHolderForAdapterPosition(upTo) != null);
        return list[0];
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(UnitHomeEventActivity activity) {
        // Same one-element array to get the map out of the callback.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.liveMap)).getMapAsync(m -> map[0] = m);
        TestEnv.waitFor(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void eventsTabShowsTheMachineAndItsRecentEventsAndARowOpensItsDetails() {
        UnitHomeEventActivity activity = open(2001);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Loader 12", toolbar.getTitle().toString());
        assertEquals("Volvo L60H", toolbar.getSubtitle().toString());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.toggleFavorite)).isChecked());
        // The chat flag is off: no chat button.
        assertEquals(View.GONE, activity.findViewById(R.id.floatingActionButtonContainer).getVisibility());

        RecyclerView list = rows(activity, UnitEventsFragment.class, 0);
        // The last week's events, newest first (the pre-check of 12 days ago is left out).
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("ID: ev-9001", text(first, R.id.eventId));
        assertEquals("Issue", text(first, R.id.eventType));
        assertEquals("Left front, found at start of shift", text(first, R.id.second_value));
        // The usage text in the header is awaited rather than asserted directly, as it may be
        // filled in after the rows.
        TestEnv.waitFor(() -> text(activity.findViewById(R.id.eventsHeader), R.id.eventsUsage).equals("Engine hours: 2610 h 30 min"));

        // Clicking a row opens the event details with the event id as an extra.
        first.performClick();
        Intent details = TestEnv.nextStarted(activity);
        assertEquals(BaseEventDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("ev-9001", details.getStringExtra(BaseEventDetailActivity.EXTRA_EVENT_ID));
    }

    @Test
    public void liveTabShowsThePositionAndUnitDataFollowsLiveUpdatesAndOpensTheMapAndDirections() {
        UnitHomeEventActivity activity = open(2001);
        tab(activity, 1);
        View live = activity.findViewById(R.id.liveInfo);
        // The live position and the unit data are two calls that answer in either order.
        TestEnv.waitFor(() -> text(live, R.id.liveStatus).equals("RUNNING") && !text(live, R.id.liveEngineHours).equals("N/A"));
        assertEquals("Aarhus", text(live, R.id.liveAddress));
        assertEquals("Engine hours", text(live, R.id.liveEngineHoursLabel));
        assertEquals("2610 h 30 min", text(live, R.id.liveEngineHours));

        // One marker at the unit's position, with the camera centred on it.
        GoogleMap map = map(activity);
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(56.1572, marker.getPosition().latitude, 1e-6);
        assertEquals(10.2107, marker.getPosition().longitude, 1e-6);
        assertEquals(56.1572, map.getCameraPosition().target.latitude, 1e-6);

        // A later poll moves the same marker to the live position.
        marker.setPosition(new LatLng(0, 0));
        // Calling onLoadUnitData triggers the next poll; the marker count staying at 1 shows the
        // existing marker is moved rather than a new one added.
        activity.onLoadUnitData();
        TestEnv.waitFor(() -> marker.getPosition().latitude != 0);
        assertEquals(1, map.getMarkers().size());
        assertEquals(10.2107, marker.getPosition().longitude, 1e-6);

        activity.findViewById(R.id.liveDirections).performClick();
        Intent directions = TestEnv.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The space in the unit name is percent-encoded, so Loader 12 becomes Loader%2012 in the
        // geo URI.
        assertEquals("geo:56.1572,10.2107?q=56.1572,10.2107(Loader%2012)", directions.getData().toString());

        // The toggle hides the info panel and the chat button container together, and a second
        // click brings both back.
        activity.findViewById(R.id.liveMapToggle).performClick();
        assertEquals(View.GONE, live.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.floatingActionButtonContainer).getVisibility());
        activity.findViewById(R.id.liveMapToggle).performClick();
        assertEquals(View.VISIBLE, live.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floatingActionButtonContainer).getVisibility());
    }

    @Test
    public void historyTabShowsEveryEventWithServiceStateAndARowOpensItsDetails() {
        UnitHomeEventActivity activity = open(2001);
        tab(activity, 2);
        RecyclerView list = rows(activity, EventHistoryFragment.class, 2);
        // The history has four events, one more than the events tab, which leaves out the older
        // pre-check.
        assertEquals(4, list.getAdapter().getItemCount());
        View service = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("ID: ev-9003", text(service, R.id.eventId));
        // A service event shows the service block in place of the usual bottom body.
        assertEquals(View.VISIBLE, service.findViewById(R.id.serviceItemView).getVisibility());
        assertEquals(View.GONE, service.findViewById(R.id.eventBodyBottomContainer).getVisibility());
        assertEquals("Hours", text(service, R.id.serviceItemHeader));
        assertEquals("Overdue", text(service, R.id.serviceItemFirstLabel));
        assertEquals("2500", text(service, R.id.serviceItemThirdValue));

        service.performClick();
        assertEquals("ev-9003", TestEnv.nextStarted(activity).getStringExtra(BaseEventDetailActivity.EXTRA_EVENT_ID));
    }

    @Test
    public void followSwitchFollowsWithConfirmationAndRefreshAndUnfollows() {
        // Collects refresh codes; each step below waits for code 4 in this list before checking
        // the switch.
        List<Integer> refreshes = new ArrayList<>();
        RefreshBroadcaster.Listener listener = refreshes::add;
        RefreshBroadcaster.register(listener);
        try {
            // Machine 2002 starts unfollowed, unlike 2001.
            UnitHomeEventActivity activity = open(2002);
            SwitchCompat toggle = activity.findViewById(R.id.toggleFavorite);
            assertFalse(toggle.isChecked());

            toggle.performClick();
            TestEnv.waitFor(() -> refreshes.contains(4));
            // Following is expected to bring up a confirmation dialog with the add-favorite title.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.machine_home_toolbar_add_favorite_title),
                    ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            assertTrue(toggle.isChecked());
            // The backend now has it followed.
            assertTrue(((SwitchCompat) open(2002).findViewById(R.id.toggleFavorite)).isChecked());

            // Cleared so that the next wait needs a new refresh from the unfollow, not the earlier
            // one.
            refreshes.clear();
            toggle.performClick();
            TestEnv.waitFor(() -> refreshes.contains(4));
            assertFalse(toggle.isChecked());
            assertFalse(((SwitchCompat) open(2002).findViewById(R.id.toggleFavorite)).isChecked());
        } finally {
            RefreshBroadcaster.unregister(listener);
        }
    }

    @Test
    public void followSwitchGoesBackWhenTheBackendCannotBeReached() {
        UnitHomeEventActivity activity = open(2001);
        SwitchCompat toggle = activity.findViewById(R.id.toggleFavorite);
        // Stopping the server makes the follow request fail.
        env.server.stop();
        toggle.performClick();
        // The click turns the switch off at once; after the request fails, the switch is set back
        // on.
        assertFalse(toggle.isChecked());
        TestEnv.waitFor(toggle::isChecked);
    }

    @Test
    public void chatButtonShowsTheUnreadCountWhenTheChatFlagIsOn() throws Exception {
        // Turns the chat flag on before the screen is opened, replacing the empty flags set by the
        // rule.
        TestEnv.flags("{\"event-log-chat-overall\": true}");
        // ben (user 1002) writes twice into the chat of machine 301 in account 501.
        TestEnv.chatAs("chat:1002", "501_301", Message.options().withBody("Bucket tooth replaced?"),
                Message.options().withBody("Please check"));

        UnitHomeEventActivity activity = open(2001);
        View fab = activity.findViewById(R.id.floatingActionButtonContainer);
        assertEquals(View.VISIBLE, fab.getVisibility());
        TextView unread = activity.findViewById(R.id.floatingActionButton_unread_count);
        TestEnv.waitFor(() -> unread.getVisibility() == View.VISIBLE);
        // The unread count of 2 matches the two messages written above.
        assertEquals("2", unread.getText().toString());
        activity.findViewById(R.id.floatingActionButton).performClick();
        Intent chat = TestEnv.nextStarted(activity);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen is opened for the same unit id.
        assertEquals(2001, chat.getIntExtra("UNIT_ID", 0));
    }
}
