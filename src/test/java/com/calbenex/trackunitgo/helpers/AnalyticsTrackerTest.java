package com.calbenex.trackunitgo.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import e.a.a.b;
import io.tpa.tpalib.b0;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Before
    public void setUp() {
        AnalyticsTracker.reset();
        AnalyticsTracker.setUserRole(null);
        b.clear();
        b0.clear();
    }

    @Test
    public void screenViewsAreSentExceptForIgnoredScreens() throws Exception {
        AnalyticsTracker.setUser("Anna", "Acme", "42:7");
        AnalyticsTracker.trackScreen(ScreenName.Ignored);
        assertTrue(b.events().isEmpty());
        assertNull(b.userId());

        AnalyticsTracker.trackScreen(ScreenName.Loading);
        HashMap<AnalyticsKey, Object> properties = new HashMap<>();
        properties.put(AnalyticsKey.TU_UNITID, 12);
        AnalyticsTracker.trackScreenWithProperties(ScreenName.MachineHome, properties);

        List<b.Event> events = b.events();
        assertEquals(2, events.size());
        assertEquals("Screen View: Loading", events.get(0).name);
        assertNull(events.get(0).properties);
        assertEquals("7_42", events.get(0).userId);
        assertEquals("Screen View: Machine Home", events.get(1).name);
        assertEquals(12, events.get(1).properties.getInt("[TU] UnitId"));
    }

    @Test
    public void actionsCarryTheUserPropertiesOnceTheUserIsSet() throws Exception {
        assertTrue(AnalyticsTracker.trackSimpleAction(AnalyticsScreen.FleetHome, AnalyticsEvent.MachineClicked));
        assertNull(b.events().get(0).userId);
        assertEquals(0, b.userProperties().length());

        AnalyticsTracker.setUser("Anna", "Acme", "42:7");
        HashMap<AnalyticsKey, Object> properties = new HashMap<>();
        properties.put(AnalyticsKey.TU_NEARBY_RANGE, 50);
        assertTrue(AnalyticsTracker.trackAction(AnalyticsScreen.FleetHomeNearbyPane, AnalyticsEvent.FleetHomeNearbyRangeChanged, properties));
        b.Event event = b.events().get(1);
        assertEquals("Fleet Home - Nearby - Nearby Range Changed", event.name);
        assertEquals(50, event.properties.getInt("[TU] Nearby Range"));
        assertEquals("7_42", event.userId);
        JSONObject user = b.userProperties();
        assertEquals("42", user.getString("[TU] UserId"));
        assertEquals("7", user.getString("[TU] CustomerId"));
        assertEquals("Acme", user.getString("[TU] Customer"));
        assertFalse(user.has("[TU] User Role"));

        AnalyticsTracker.setUserRole("Mechanic");
        AnalyticsTracker.trackSimpleAction(AnalyticsScreen.Chat, AnalyticsEvent.ChatClicked);
        assertEquals("Mechanic", b.userProperties().getString("[TU] User Role"));
    }

    @Test
    public void networkEventsAndTimingsGoToTpa() {
        HashMap<AnalyticsKey, Object> properties = new HashMap<>();
        properties.put(AnalyticsKey.TU_UNITID, 5);
        properties.put(AnalyticsKey.TU_MACHINEID, null);
        assertFalse(AnalyticsTracker.trackEvent(AnalyticsEventType.NETWORK, AnalyticsScreen.MachineHome, "units", properties));
        AnalyticsTracker.trackTiming(AnalyticsScreen.FleetHome, "load", 1500, null);

        assertTrue(b.events().isEmpty());
        List<b0.Record> records = b0.records();
        assertEquals(2, records.size());
        b0.Record network = records.get(0);
        assertEquals("event", network.kind);
        assertEquals("Machine Home", network.category);
        assertEquals("5", network.properties.get("[TU] UnitId"));
        assertEquals("null", network.properties.get("[TU] MachineId"));
        b0.Record timing = records.get(1);
        assertEquals("timing", timing.kind);
        assertEquals("load", timing.name);
        assertEquals(1500, timing.time);
        assertEquals(Collections.emptyMap(), timing.properties);
    }
}
