/*
 * Checks the static mappings in EventViewBinder from alarm and event types to English labels, and
 * from criticality strings to backgrounds. Drawables are compared by the fill colour of their
 * GradientDrawable. Two loads of the same resource give different objects, so identity would never
 * match.
 */
package com.calbenex.trackunitgo.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.terberg.trackunitgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventViewBinderRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Throws ClassCastException if the drawable is not a GradientDrawable; getDefaultColor reads
     * the fill used in the normal state.
     */
    private int colorOf(Drawable drawable) {
        assertNotNull(drawable);
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    private int colorOf(int drawableRes) {
        return colorOf(ContextCompat.getDrawable(context, drawableRes));
    }

    @Test
    public void alarmAndEventTypeTexts() {
        // Known alarm types get a fixed label. Unknown ones, including a null string, fall back to
        // "Unknown alarm type (X)" with the raw name or "null" inside.
        assertEquals("Geofence alarm", EventViewBinder.getAlarmTypeText("GEOFENCE"));
        assertEquals("Low battery alarm", EventViewBinder.getAlertTypeText(AlertEventType.LOW_BATTERY));
        assertEquals("Unknown alarm type (TAMPER)", EventViewBinder.getAlertTypeText(AlertEventType.TAMPER));
        assertEquals("Unknown alarm type (null)", EventViewBinder.getAlarmTypeText(null));

        assertEquals("Failed pre-check", EventViewBinder.getEventTypeText(EventType.PRECHECK));
        // Both hour-service types share one label.
        assertEquals("Hour service", EventViewBinder.getEventTypeText(EventType.SERVICE_HOUR));
        assertEquals("Hour service", EventViewBinder.getEventTypeText(EventType.SERVICE_HOUR2));
        assertEquals("Unknown event", EventViewBinder.getEventTypeText(EventType.UNKNOWN));
    }

    @Test
    public void criticalityBackgroundsAndStateLabel() {
        int critical = colorOf(R.drawable.event_top_background_critical);
        int low = colorOf(R.drawable.event_top_background_low);
        assertEquals(critical, colorOf(EventViewBinder.getCriticalityBackground(context, "CRITICAL")));
        assertEquals(colorOf(R.drawable.event_top_background_medium), colorOf(EventViewBinder.getCriticalityBackground(context, "MEDIUM")));
        // Matching is case-sensitive: lowercase "critical" gets the low background, just like LOW
        // and NONE.
        for (String other : new String[]{"LOW", "NONE", "critical"}) {
            assertEquals(low, colorOf(EventViewBinder.getCriticalityBackground(context, other)));
        }

        TextView state = new TextView(context);
        // The view starts hidden to prove that setCriticality makes it visible.
        state.setVisibility(View.GONE);
        EventViewBinder.setCriticality(context, state, "MEDIUM");
        assertEquals("Medium", state.getText().toString());
        assertEquals(colorOf(R.drawable.rounded_corners_event_yellow), colorOf(state.getBackground()));
        assertEquals(View.VISIBLE, state.getVisibility());
        // An unknown value keeps the previous label and background but still shows the view.
        state.setVisibility(View.GONE);
        EventViewBinder.setCriticality(context, state, "SEVERE");
        assertEquals("Medium", state.getText().toString());
        assertEquals(colorOf(R.drawable.rounded_corners_event_yellow), colorOf(state.getBackground()));
        assertEquals(View.VISIBLE, state.getVisibility());
    }
}
