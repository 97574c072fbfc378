/*
 * Checks how AnalyticsTracker routes tracking calls. Screen views and actions reach the analytics
 * server that TestEnv reads back, with a user id and user properties once a user is set. Network
 * events and timings do not reach that server and are checked through b0.records() instead. setUp
 * resets the tracker, the user role and the Amplitude user id and calls b0.clear() before each
 * test, so values from one test do not carry into the next.
 */
package com.calbenex.trackunitgo.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amplitude.api.Amplitude;
import com.calbenex.trackunitgo.TestEnv;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import io.tpa.tpalib.b0;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    @Rule
    public final TestEnv.Backend env = new TestEnv.Backend();

    @Before
    public void setUp() {
        AnalyticsTracker.reset();
        AnalyticsTracker.setUserRole(null);
        Amplitude.getInstance().setUserId(null);
        b0.clear();
    }

    @Test
    public void screenViewsAreSentExceptForIgnoredScreens() {
        // The third argument holds the user id and the customer id separated by a colon; 42:7
        // yields the Amplitude user id 7_42, with the customer id first.
        AnalyticsTracker.setUser("Anna", "Acme", "42:7");
        AnalyticsTracker.trackScreen(ScreenName.Ignored);
        Amplitude.getInstance().logEvent("after the ignored screen");

        AnalyticsTracker.trackScreen(ScreenName.Loading);
        HashMap<AnalyticsKey, Object> properties = new HashMap<>();
        // TU_UNITID is sent as the event property [TU] UnitId and keeps its numeric value.
        properties.put(AnalyticsKey.TU_UNITID, 12);
        AnalyticsTracker.trackScreenWithProperties(ScreenName.MachineHome, properties);

        List<JsonObject> events = TestEnv.analyticsEvents(env.server);
        assertNull(TestEnv.lastEvent(events, "Screen View: Ignored"));
        // Even though setUser ran first, the event logged directly after the ignored screen has a
        // null user id.
        assertTrue(TestEnv.lastEvent(events, "after the ignored screen").get("user_id").isJsonNull());
        JsonObject loading = TestEnv.lastEvent(events, "Screen View: Loading");
        // A screen tracked without properties sends an empty property object.
        assertEquals(0, loading.getAsJsonObject("event_properties").size());
        assertEquals("7_42", loading.get("user_id").getAsString());
        JsonObject machineHome = TestEnv.lastEvent(events, "Screen View: Machine Home");
        assertEquals(12, machineHome.getAsJsonObject("event_properties").get("[TU] UnitId").getAsInt());
    }

    @Test
    public void actionsCarryTheUserPropertiesOnceTheUserIsSet() {
        // trackSimpleAction returns true for an action tracked before any user is set.
        assertTrue(AnalyticsTracker.trackSimpleAction(AnalyticsScreen.FleetHome, AnalyticsEvent.MachineClicked));

        AnalyticsTracker.setUser("Anna", "Acme", "42:7");
        HashMap<AnalyticsKey, Object> properties = new HashMap<>();
        properties.put(AnalyticsKey.TU_NEARBY_RANGE, 50);
        assertTrue(AnalyticsTracker.trackAction(AnalyticsScreen.FleetHomeNearbyPane, AnalyticsEvent.FleetHomeNearbyRangeChanged, properties));
        List<JsonObject> events = TestEnv.analyticsEvents(env.server);
        assertTrue(TestEnv.lastEvent(events, "Fleet Home - Machine Clicked").get("user_id").isJsonNull());
        JsonObject event = TestEnv.lastEvent(events, "Fleet Home - Nearby - Nearby Range Changed");
        assertEquals(50, event.getAsJsonObject("event_properties").get("[TU] Nearby Range").getAsInt());
        assertEquals("7_42", event.get("user_id").getAsString());
        JsonObject user = TestEnv.userProperties(events);
        assertEquals("42", user.get("[TU] UserId").getAsString());
        assertEquals("7", user.get("[TU] CustomerId").getAsString());
        assertEquals("Acme", user.get("[TU] Customer").getAsString());
        // No role has been set yet, so the role property is absent rather than null.
        assertFalse(user.has("[TU] User Role"));

        AnalyticsTracker.setUserRole("Mechanic");
        AnalyticsTracker.trackSimpleAction(AnalyticsScreen.Chat, AnalyticsEvent.ChatClicked);
        // After setUserRole, the next tracked action carries the role in the user properties.
        assertEquals("Mechanic", TestEnv.userProperties(TestEnv.analyticsEvents(env.server)).get("[TU] User Role").getAsString());
    }

    @Test
    public void networkEventsAndTimingsGoToTpa() {
        HashMap<AnalyticsKey, Object> properties = new HashMap<>();
        properties.put(AnalyticsKey.TU_UNITID, 5);
        properties.put(AnalyticsKey.TU_MACHINEID, null);
        // trackEvent with the NETWORK type returns false, unlike the actions, which return true.
        assertFalse(AnalyticsTracker.trackEvent(AnalyticsEventType.NETWORK, AnalyticsScreen.MachineHome, "units", properties));
        AnalyticsTracker.trackTiming(AnalyticsScreen.FleetHome, "load", 1500, null);

        // Nothing is sent to the analytics server for the network event.
        assertNull(TestEnv.lastEvent(TestEnv.analyticsEvents(env.server), "Machine Home - units"));
        List<b0.Record> records = b0.records();
        // Exactly two records are expected: the network event first, then the timing, in the order
        // of the calls.
        assertEquals(2, records.size());
        b0.Record network = records.get(0);
        assertEquals("event", network.kind);
        assertEquals("Machine Home", network.category);
        // Property values are recorded as strings, and a null value becomes the text "null".
        assertEquals("5", network.properties.get("[TU] UnitId"));
        assertEquals("null", network.properties.get("[TU] MachineId"));
        b0.Record timing = records.get(1);
        assertEquals("timing", timing.kind);
        assertEquals("load", timing.name);
        assertEquals(1500, timing.time);
        // A null property map passed to trackTiming shows up as an empty map in the record.
        assertEquals(Collections.emptyMap(), timing.properties);
    }
}
