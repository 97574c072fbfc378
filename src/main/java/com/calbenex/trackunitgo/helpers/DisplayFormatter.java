package com.calbenex.trackunitgo.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.calbenex.trackunitgo.services.realm.models.RealmMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Display texts in the user's distance unit, and machine subtitles.
 */
public final class DisplayFormatter {

    private DisplayFormatter() {
    }

    /**
     * The label of the user's distance unit, e.g. "Kilometers".
     */
    public static String getDistanceUnit(Context context) {
        return context.getString(UserSession.getUnitConverter().getDistanceUnit().getLabel());
    }

    /**
     * A distance already in the user's unit, with one decimal and the unit suffix: "12.5 km".
     */
    public static String formatDistance(double distance) {
        return String.format(Locale.getDefault(), "%.1f %s", distance, UserSession.getUnitConverter().getDistanceUnit().getSuffix());
    }

    /**
     * Brand and model, leaving out whichever is empty.
     */
    public static String formatMachineSubtitle(RealmMachine machine) {
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(machine.getBrand())) {
            parts.add(machine.getBrand());
        }
        if (!TextUtils.isEmpty(machine.getModel())) {
            parts.add(machine.getModel());
        }
        return TextUtils.join(" ", parts);
    }
}
