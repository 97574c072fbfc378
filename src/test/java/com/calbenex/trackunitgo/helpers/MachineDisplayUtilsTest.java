/*
 * Checks how MachineDisplayUtils maps unit types, criticality, timeline and status names to
 * labels, colour resource ids and formatted usage. The tests change the JVM-wide default locale,
 * so it is saved per instance and restored after each test.
 */
package com.calbenex.trackunitgo.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.terberg.trackunitgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MachineDisplayUtilsTest {
    private final Locale locale = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void labelsAndCircleColoursFollowTheUnitType() {
        // With a German default locale the labels are still the English texts.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("Engine share", MachineDisplayUtils.getEfficiencyLabel(context, "MACHINE"));
        // Unit types match regardless of case, as "vehicle" shows.
        assertEquals("Driving share", MachineDisplayUtils.getEfficiencyLabel(context, "vehicle"));
        assertEquals("Driving time", MachineDisplayUtils.getEngineHoursLabel(context, "VEHICLE"));
        assertEquals("Total hours", MachineDisplayUtils.getUsageTitle(context, "MACHINE"));
        assertEquals("Kilometers today", MachineDisplayUtils.getUsageTitle(context, "VEHICLE"));
        assertEquals(R.color.machineInfoLeftCircleBlue, MachineDisplayUtils.getCircleColor("MACHINE"));
        assertEquals(R.color.machineInfoLeftCircleGreen2, MachineDisplayUtils.getSecondaryCircleColor("VEHICLE"));
        // A null or unrecognised unit type gives "N/A" labels and transparent circles.
        for (String other : new String[]{null, "BOAT"}) {
            assertEquals("N/A", MachineDisplayUtils.getEfficiencyLabel(context, other));
            assertEquals("N/A", MachineDisplayUtils.getEngineHoursLabel(context, other));
            assertEquals("N/A", MachineDisplayUtils.getUsageTitle(context, other));
            assertEquals(R.color.transparent, MachineDisplayUtils.getCircleColor(other));
            assertEquals(R.color.transparent, MachineDisplayUtils.getSecondaryCircleColor(other));
        }
    }

    @Test
    public void criticalityTimelineAndStatusColours() {
        assertEquals(R.color.attention_criticality_medium, MachineDisplayUtils.getCriticalityColor("medium"));
        // An unrecognised criticality gets the unknown colour, while null gets transparent.
        assertEquals(R.color.attention_criticality_unknown, MachineDisplayUtils.getCriticalityColor("SEVERE"));
        assertEquals(R.color.transparent, MachineDisplayUtils.getCriticalityColor(null));
        assertEquals(R.color.timeline_yellow, MachineDisplayUtils.getTimelineColor("Yellow"));
        assertEquals(R.color.transparent, MachineDisplayUtils.getTimelineColor(null));
        assertEquals("green", MachineDisplayUtils.getStatusColorName("MOVING"));
        assertEquals("red", MachineDisplayUtils.getStatusColorName("INACTIVE"));
        assertEquals("blue", MachineDisplayUtils.getStatusColorName("RUNNING"));
        assertEquals("yellow", MachineDisplayUtils.getStatusColorName("GPS_FIX_OLD"));
        // Status matching is case-sensitive and falls back to yellow; GPS_FIX_OLD and lowercase
        // "moving" both land there.
        assertEquals("yellow", MachineDisplayUtils.getStatusColorName("moving"));
    }

    @Test
    public void usageIsHoursAndMinutesForMachinesAndDistanceForVehicles() {
        // Machine usage is in seconds: 9000 s is 150 minutes, or 2 h 30 min. For 119 s the 1.98
        // minutes are cut to 1.
        assertEquals("2 h 30 min", MachineDisplayUtils.getFormattedUsage(context, "MACHINE", 9000.0));
        assertEquals("0 h 1 min", MachineDisplayUtils.getFormattedUsage(context, "MACHINE", 119.0));
        Locale.setDefault(Locale.UK);
        // Vehicle usage is kilometres shown in the locale's unit: under UK, 10 km times 0.621371
        // gives 6.21, printed with one decimal.
        assertEquals("6.2 mi", MachineDisplayUtils.getFormattedUsage(context, "VEHICLE", 10.0));
        assertEquals("N/A", MachineDisplayUtils.getFormattedUsage(context, null, 1.0));
        // A null context yields null rather than a label.
        assertNull(MachineDisplayUtils.getFormattedUsage(null, "MACHINE", 1.0));
    }
}
