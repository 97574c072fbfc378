package com.calbenex.trackunitgo.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calbenex.trackunitgo.activities.BaseEventDetailActivity;
import com.calbenex.trackunitgo.activities.ChatActivity;
import com.calbenex.trackunitgo.activities.UnitHomeEventActivity;
import com.calbenex.trackunitgo.activities.UnitsMapActivity;

import java.util.Collection;

/**
 * Opens the screens a list row, a button or an event leads to.
 */
public final class EventNavigator {

    /**
     * Puts the caller's extras on the intent.
     */
    public interface IntentExtras {
        void apply(Intent intent);
    }

    private EventNavigator() {
    }

    /**
     * The machine's home screen.
     */
    public static void openMachineDetails(Context context, int unitId) {
        Intent intent = new Intent(context, UnitHomeEventActivity.class);
        intent.putExtra("UNIT_ID", unitId);
        context.startActivity(intent);
    }

    public static void showUnit(Context context, int unitId) {
        openMachineDetails(context, unitId);
    }

    /**
     * One map with a marker for each unit.
     */
    public static void showUnits(Context context, Collection<Integer> unitIds) {
        int[] ids = new int[unitIds.size()];
        int i = 0;
        for (Integer unitId : unitIds) {
            ids[i++] = unitId;
        }
        Intent intent = new Intent(context, UnitsMapActivity.class);
        intent.putExtra("UNIT_IDS", ids);
        context.startActivity(intent);
    }

    /**
     * The machine's chat.
     */
    public static void openChat(Activity activity, int unitId) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("UNIT_ID", unitId);
        activity.startActivity(intent);
    }

    /**
     * The machine's home screen with the caller's extras (UNIT_ID, and TRIGGERED_FROM "messages"
     * to open the chat there).
     */
    public static void openChat(Activity activity, IntentExtras extras) {
        Intent intent = new Intent(activity, UnitHomeEventActivity.class);
        extras.apply(intent);
        activity.startActivity(intent);
    }

    /**
     * A map app showing the position with the label.
     */
    public static void openDirections(Context context, double latitude, double longitude, String label) {
        String position = latitude + "," + longitude;
        Uri uri = Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(label) + ")");
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void openDamageReportDetails(Context context, String eventId) {
        openEventDetails(context, eventId);
    }

    public static void openPrecheckDetails(Context context, String eventId) {
        openEventDetails(context, eventId);
    }

    public static void openServiceDetails(Context context, String eventId) {
        openEventDetails(context, eventId);
    }

    public static void openCanErrorDetails(Context context, String eventId) {
        openEventDetails(context, eventId);
    }

    public static void openFluctuatingCanErrorDetails(Context context, String eventId) {
        openEventDetails(context, eventId);
    }

    public static void openMachineFaultDetails(Context context, String eventId) {
        openEventDetails(context, eventId);
    }

    public static void openAlertDetails(Context context, String eventId) {
        openEventDetails(context, eventId);
    }

    /**
     * The detail screen loads the event and shows it by its type.
     */
    private static void openEventDetails(Context context, String eventId) {
        Intent intent = new Intent(context, BaseEventDetailActivity.class);
        intent.putExtra(BaseEventDetailActivity.EXTRA_EVENT_ID, eventId);
        context.startActivity(intent);
    }
}
