/*
 * Robolectric tests of the fleet home screen and its four tabs: attention, nearby machines,
 * following and messages. Helpers build one FleetHomeActivity per test, switch its ViewPager to a
 * tab and return that tab's list; rows() then renders every adapter position into a string, so
 * whole lists can be compared at once. Tests change what the server returns in the middle of a
 * test by editing its machine objects through reflection, by setting feature flags, by sending
 * chat messages or by pointing the backend.url property at another server. Attention markers are
 * written to and read from Realm directly to check how loading keeps, drops and creates them.
 */
package com.calbenex.trackunitgo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calbenex.trackunitgo.TestEnv;
import com.calbenex.trackunitgo.helpers.PromptPrefs;
import com.calbenex.trackunitgo.services.realm.models.RealmEventScore;
import com.calbenex.trackunitgo.views.MachineCardView;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.terberg.trackunitgo.R;
import com.twilio.chat.Message;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.chat.AttentionFragment;
import app.chat.FollowingFragment;
import app.chat.MessagesFragment;
import app.chat.NearbyMachinesFragment;
import backend.BackendServer;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class FleetHomeActivityTest {
    @Rule
    public final TestEnv.Backend env = new TestEnv.Backend("anna", "secret1").flags("{\"acknowledge\": true}");
    /**
     * Built lazily by open() and reused for the rest of the test; fragment() and nextStarted()
     * read it, so open() has to run first.
     */
    private FleetHomeActivity home;

    @Before
    public void setUp() {
        // Set before any activity is built, so every screen in a test is created under this
        // default locale.
        Locale.setDefault(new Locale("da", "DK"));
    }

    @Test
    public void attentionShowsSortedSectionsCarriesMarkersAndATapOpensTheMachine() throws Exception {
        // A machine that the server sends without a criticality is listed all the same.
        seedMachine(2008).remove("criticality");
        // Unit 2001 is still listed after the load and keeps its stored markers; 2007 is not
        // listed and its row is deleted, while 2002, 2005 and 2008 get new rows marked new.
        storeScores(new RealmEventScore(2001, 0, "CRITICAL", true, true), new RealmEventScore(2007, 0, "LOW", true, false));
        RecyclerView list = open(AttentionFragment.class);
        // The list is filled asynchronously after the tab is shown, so the assertions wait for the
        // first items.
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Ordered by severity (CRITICAL, MEDIUM, LOW); machines acknowledged by someone else are left out.
        assertEquals(Arrays.asList("Acknowledged by me 1", "Excavator 3", "Machines that need attention 3",
                "Loader 12", "Dumper 5", "Loader 14"), rows(list));
        // The stored markers of a machine still listed are kept, those of machines that left are dropped,
        // and a machine listed for the first time is marked new.
        assertEquals("2002 true false|2001 true true|2005 true false|2008 true false", storedScores());

        // Position 3 is Loader 12: position 0 is the acknowledged header, 1 is Excavator 3, 2 is
        // the second header.
        bind(list, 3).performClick();
        Intent next = TestEnv.nextStarted(home);
        assertEquals(UnitHomeEventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2001, next.getIntExtra("UNIT_ID", 0));
        // Opening the machine clears both stored markers of 2001.
        assertTrue(storedScores().contains("2001 false false"));
    }

    @Test
    public void attentionWithTheFlagOffIsOneSectionAndAFailedLoadShowsTheError() throws Exception {
        // With the flag off there is no acknowledged section, so all machines fall under one
        // header.
        TestEnv.flags("{\"acknowledge\": false}");
        RecyclerView list = open(AttentionFragment.class);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Machines that need attention 3", "Loader 12", "Dumper 5", "Loader 14"), rows(list));

        // Stopping the server makes the refresh fail so the empty view shows the load error.
        env.server.stop();
        fragment(AttentionFragment.class).onRefresh();
        View empty = fragment(AttentionFragment.class).getView().findViewById(R.id.noDataContainer);
        TestEnv.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(text(empty, R.id.noDataText).startsWith("Could not load"));
        // A new server is started and assigned to the rule's field, so the rule holds a running
        // server after this test.
        env.server = TestEnv.start();
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void nearbyNeedsALocationThenListsMachinesInRangeAndTheSeekBarChangesTheRange() {
        RecyclerView list = open(NearbyMachinesFragment.class);
        View root = fragment(NearbyMachinesFragment.class).getView();
        View empty = root.findViewById(R.id.noDataContainer);
        TestEnv.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Without a granted permission and a location fix the tab shows no list, only this
        // message.
        assertTrue(text(empty, R.id.noDataText).startsWith("Location unknown"));

        giveLocation(56.1572, 10.2107);
        // The location is only read on load, so a refresh is needed after it is given.
        fragment(NearbyMachinesFragment.class).onRefresh();
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Loader 12", "Excavator 3", "Telehandler 7", "Dumper 5"), rows(list));
        assertEquals("4", text(root, R.id.amountText));
        // 50km is the range in use before the seek bar is moved.
        assertEquals("Within 50km", text(root, R.id.radiusText));
        assertEquals(View.GONE, empty.getVisibility());

        // Scrolled to the end: the next (empty) page is appended, the first is not loaded again.
        list.scrollBy(0, 10000);
        TestEnv.waitFor(() -> !list.canScrollVertically(1));
        // Idling a second lets the request for the next page started by reaching the end finish;
        // its page is empty, so the count stays at 4.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(4, list.getAdapter().getItemCount());

        // A range below 5 counts as 5; it is stored and the list reloads with it after 500 ms.
        SeekBar seekBar = root.findViewById(R.id.rangeSeekbar);
        // The label follows the progress at once, with 2 shown as 5km, but no reload starts yet.
        seekBar.setProgress(2);
        assertEquals("Within 5km", text(root, R.id.radiusText));
        // setProgress does not end a drag, so the listener's stop callback is called as releasing
        // the thumb would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The wait also covers the 500 ms delay before the reload.
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(5, PromptPrefs.getNearbyRange());
        assertEquals("2", text(root, R.id.amountText));
        assertEquals(Arrays.asList("Loader 12", "Excavator 3"), rows(list));
    }

    @Test
    public void followingIsSortedByNameAndASwipeAndDeleteUnfollows() {
        RecyclerView list = open(FollowingFragment.class);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 2);
        View header = fragment(FollowingFragment.class).getView().findViewById(R.id.headerView);
        assertEquals(Arrays.asList("Loader 12", "Truck 21"), rows(list));
        assertEquals("2", text(header, R.id.item_header_amount));

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The swipe goes through real touch events, so the swipe layout's own drag handling is
        // exercised.
        swipeLeft(row.findViewById(R.id.swipeLayout));
        // The card slid left and uncovered both actions.
        View card = row.findViewById(R.id.card_item);
        // The card's right edge at or left of the detail action's left edge means it slid far
        // enough to uncover both actions.
        assertTrue(card.getRight() <= row.findViewById(R.id.detailLayout).getLeft());
        row.findViewById(R.id.deleteLayout).performClick();
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Truck 21"), rows(list));
        assertEquals("1", text(header, R.id.item_header_amount));

        // After the delete, position 0 is Truck 21, so the started machine is 2004.
        bind(list, 0).findViewById(R.id.detailLayout).performClick();
        Intent next = TestEnv.nextStarted(home);
        assertEquals(2004, next.getIntExtra("UNIT_ID", 0));
    }

    @Test
    public void followingReloadsWhenAMachineHomeFollowsAndSortsAMissingNameFirst() throws Exception {
        RecyclerView list = open(FollowingFragment.class);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Removing the name from 2004, which shows as Truck 21 above, puts that machine first as
        // an empty name on the next load.
        seedMachine(2004).remove("name");

        // Machine 2002 is not followed yet; following it from its own home screen should reach the
        // open following tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnitHomeEventActivity.class).putExtra("UNIT_ID", 2002);
        UnitHomeEventActivity machineHome = Robolectric.buildActivity(UnitHomeEventActivity.class, intent).setup().get();
        View favorite = machineHome.findViewById(R.id.favoriteContainer);
        TestEnv.waitFor(() -> favorite.getVisibility() == View.VISIBLE);
        machineHome.findViewById(R.id.toggleFavorite).performClick();

        // No refresh is called here: the follow in the other activity is what makes the list
        // reload to three rows.
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("", "Excavator 3", "Loader 12"), rows(list));
    }

    @Test
    public void messagesShowTheLatestChatOfEachMachineFollowedFirst() throws Exception {
        // This flag turns on the messages list across all machines.
        TestEnv.flags("{\"event-log-chat-overall\": true}");
        RecyclerView list = open(MessagesFragment.class);
        View empty = fragment(MessagesFragment.class).getView().findViewById(R.id.noDataContainer);
        TestEnv.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(text(empty, R.id.noDataText).startsWith("No messages"));

        TestEnv.chatAs("chat:1002", "501_302", Message.options().withBody("Hydraulic leak"));
        TestEnv.chatAs("chat:1002", "501_301", Message.options().withBody("Bucket fixed"));
        // A message with only an image attached; its row shows "Media file" instead of a body.
        TestEnv.chatAs("chat:1001", "501_301", Message.options().withMedia(new ByteArrayInputStream(new byte[]{1, 2}), "image/jpeg")
                .withMediaFileName("tooth.jpg"));
        fragment(MessagesFragment.class).onRefresh();
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The second header has an empty amount text, which is why its row ends with a space.
        assertEquals(Arrays.asList("Followed by me 1", "Loader 12", "Other machines ", "Excavator 3"), rows(list));
        assertEquals(View.GONE, empty.getVisibility());
        View loader = bind(list, 1);
        assertEquals("Anna Larsen: Media file", text(loader, R.id.machineCardSender) + ": " + text(loader, R.id.machineCardText));
        assertEquals("Ben Holm: Hydraulic leak", text(bind(list, 3), R.id.machineCardSender) + ": " + text(bind(list, 3), R.id.machineCardText));

        loader.performClick();
        Intent next = TestEnv.nextStarted(home);
        assertEquals(2001, next.getIntExtra("UNIT_ID", 0));
        // The machine home built from that intent goes on to open ChatActivity itself.
        UnitHomeEventActivity machineHome = Robolectric.buildActivity(UnitHomeEventActivity.class, next).setup().get();
        TestEnv.waitFor(() -> {
            // Each call takes the next started intent, so screens started before the chat one are
            // skipped until ChatActivity appears.
            Intent chat = TestEnv.nextStarted(machineHome);
            return chat != null && ChatActivity.class.getName().equals(chat.getComponent().getClassName());
        });
    }

    @Test
    public void messagesAnsweredWithoutAListShowTheLoadError() throws Exception {
        open(MessagesFragment.class);
        View empty = fragment(MessagesFragment.class).getView().findViewById(R.id.noDataContainer);
        TestEnv.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // A bare server that answers every path with a 200 and the two bytes of an empty JSON
        // object, a reply that holds no list.
        HttpServer bare = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        bare.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        bare.start();
        // Requests now go to the bare server; the finally block restores the rule server's address
        // even when the wait fails.
        System.setProperty("backend.url", "http://localhost:" + bare.getAddress().getPort() + "/");
        try {
            fragment(MessagesFragment.class).onRefresh();
            TestEnv.waitFor(() -> text(empty, R.id.noDataText).startsWith("Could not load"));
        } finally {
            System.setProperty("backend.url", env.server.baseUrl());
            bare.stop(0);
        }
    }

    // --- helpers ---

    /** Opens fleet home and shows the tab of the given fragment; the list of that tab. */
    private RecyclerView open(Class<? extends Fragment> tab) {
        if (home == null) {
            home = Robolectric.buildActivity(FleetHomeActivity.class).setup().get();
        }
        List<Class<?>> tabs = Arrays.asList(AttentionFragment.class, NearbyMachinesFragment.class, FollowingFragment.class, MessagesFragment.class);
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(tabs.indexOf(tab));
        // Draining the main looper lets the pager attach the page's fragment and create its view
        // before the list is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return fragment(tab).getView().findViewById(R.id.listview);
    }

    private <F extends Fragment> F fragment(Class<F> type) {
        // Returns the first attached fragment of the type; an AssertionError means the pager has
        // not attached it.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row at position, bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A fresh holder is created and bound each call instead of taking a laid-out child, so
        // positions off screen can be read as well.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Machine rows by name, header rows as "title count". */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = bind(list, i);
            // A row is either a MachineCardView itself or holds one under card_item; a row with
            // neither is taken as a section header.
            View card = row instanceof MachineCardView ? row : row.findViewById(R.id.card_item);
            rows.add(card != null ? text(card, R.id.machineCardName)
                    : text(row, R.id.item_header_title) + " " + text(row, R.id.item_header_amount));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void storeScores(RealmEventScore... scores) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The writes run inside a Realm transaction, as Realm requires for any change.
            realm.executeTransaction(r -> r.insertOrUpdate(Arrays.asList(scores)));
        }
    }

    private static String storedScores() {
        List<String> rows = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            // The joined string follows the order of findAll, which the assertions on storedScores
            // depend on.
            for (RealmEventScore s : realm.where(RealmEventScore.class).findAll()) {
                rows.add(s.getUnitId() + " " + s.isMarkedNew() + " " + s.isMarkedUpped());
            }
        }
        return String.join("|", rows);
    }

    private static void giveLocation(double latitude, double longitude) {
        // All three steps are needed for a location to reach the app: the permission, an enabled
        // GPS provider and a simulated fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** Drags the row's surface to the left by touch, as a user opens the row's actions. */
    private static void swipeLeft(View swipeLayout) {
        long t = SystemClock.uptimeMillis();
        float y = swipeLayout.getHeight() / 2f;
        // The drag starts 10 px inside the right edge and moves left 40 px every 10 ms in ten
        // steps, ending 400 px to the left on release.
        float x = swipeLayout.getWidth() - 10;
        swipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            swipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        swipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        // Idling a second lets the layout settle in its open position before the test looks at it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** A machine of the backend stand-in's seed, to change what it serves. */
    @SuppressWarnings("unchecked")
    private JsonObject seedMachine(int unitId) throws Exception {
        // The field is private, so it is read through reflection; the returned object is the one
        // in the server's list, so editing it changes what later requests return.
        Field field = BackendServer.class.getDeclaredField("machines");
        field.setAccessible(true);
        for (JsonObject m : (List<JsonObject>) field.get(env.server)) {
            if (m.get("unitId").getAsInt() == unitId) {
                return m;
            }
        }
        throw new AssertionError("no machine " + unitId);
    }
}
