/*
 * Maps raw unit-type, criticality, timeline and status strings to string resources, color
 * resources and formatted text for machine screens. Most methods pass the input through a separate
 * parser and pick a resource for each parsed value. Null or unmatched input falls back to a "not
 * available" string or a transparent color. The color methods return resource ids, not resolved
 * colors.
 */
package com.calbenex.trackunitgo.helpers;

import android.content.Context;

import com.terberg.trackunitgo.R;

public class MachineDisplayUtils {

    public static String getEfficiencyLabel(Context context, String unitType) {
        int resId;
        // Null is checked before parsing, so the parser never receives it; both null and other
        // parsed types end in the not-available text.
        if (unitType != null) {
            switch (UnitTypeParser.parse(unitType)) {
                case MACHINE:
                    resId = R.string.machine_home_efficiency_engine_percentage;
                    break;

                case VEHICLE:
                    resId = R.string.machine_home_efficiency_drive_percentage;
                    break;

                default:
                    resId = R.string.general_not_available_text;
                    break;
            }
        } else {
            resId = R.string.general_not_available_text;
        }
        return context.getString(resId);
    }

    /**
     * Returns a color resource id, which the caller must still resolve through a context; null or
     * unmatched types give the transparent color.
     */
    public static int getCircleColor(String unitType) {
        int resId;
        if (unitType != null) {
            switch (UnitTypeParser.parse(unitType)) {
                case MACHINE:
                    resId = R.color.machineInfoLeftCircleBlue;
                    break;

                case VEHICLE:
                    resId = R.color.machineInfoLeftCircleGreen;
                    break;

                default:
                    resId = R.color.transparent;
                    break;
            }
        } else {
            resId = R.color.transparent;
        }
        return resId;
    }

    /**
     * Uses the same mapping as getCircleColor but picks the second shade of blue or green for each
     * type.
     */
    public static int getSecondaryCircleColor(String unitType) {
        int resId;
        if (unitType != null) {
            switch (UnitTypeParser.parse(unitType)) {
                case MACHINE:
                    resId = R.color.machineInfoLeftCircleBlue2;
                    break;

                case VEHICLE:
                    resId = R.color.machineInfoLeftCircleGreen2;
                    break;

                default:
                    resId = R.color.transparent;
                    break;
            }
        } else {
            resId = R.color.transparent;
        }
        return resId;

    }

    /**
     * Every criticality level, UNKNOWN included, has its own color; the default branch covers only
     * parser results outside those five, and null gives transparent.
     */
    public static int getCriticalityColor(String criticality) {
        int resId;
        if (criticality != null) {
            switch (CriticalityParser.parse(criticality)) {
                case CRITICAL:
                    resId = R.color.attention_criticality_critical;
                    break;

                case MEDIUM:
                    resId = R.color.attention_criticality_medium;
                    break;

                case LOW:
                    resId = R.color.attention_criticality_low;
                    break;

                case NONE:
                    resId = R.color.attention_criticality_none;
                    break;

                case UNKNOWN:
                    resId = R.color.attention_criticality_unknown;
                    break;

                default:
                    resId = R.color.transparent;
                    break;
            }
        } else {
            resId = R.color.transparent;
        }
        return resId;
    }

    /**
     * Only red, green, blue and yellow map to timeline colors; other parser results and null give
     * transparent.
     */
    public static int getTimelineColor(String timelineColor) {
        int resId;
        if (timelineColor != null) {
            switch (TimelineColorParser.parse(timelineColor)) {

                case RED:
                    resId = R.color.timeline_red;
                    break;

                case GREEN:
                    resId = R.color.timeline_green;
                    break;

                case BLUE:
                    resId = R.color.timeline_blue;
                    break;

                case YELLOW:
                    resId = R.color.timeline_yellow;
                    break;

                default:
                    resId = R.color.transparent;
                    break;
            }
        } else {
            resId = R.color.transparent;
        }
        return resId;
    }

    /**
     * Status must not be null, because a switch on a null String throws a NullPointerException.
     */
    public static String getStatusColorName(String status) {
        int index;

        switch (status) {
            case "MOVING": {
                index = 0;
                break;
            }
            case "INACTIVE": {
                index = 1;
                break;
            }
            case "RUNNING": {
                index = 2;
                break;
            }
            case "GPS_FIX_OLD": {
                index = 3;
                break;
            }
            default: {
                index = -1;
                break;
            }
        }

        // GPS_FIX_OLD gets index 3, which has no case here, so it ends in "yellow" just like an
        // unrecognized status such as "STOPPED".
        switch (index) {
            case 0:
                return "green";

            case 1:
                return "red";

            case 2:
                return "blue";

            default:
                return "yellow";
        }
    }

    public static String getEngineHoursLabel(Context context, String unitType) {
        int resId;
        if (unitType != null) {
            switch (UnitTypeParser.parse(unitType)) {
                case MACHINE:
                    resId = R.string.machine_home_efficiency_engine_hours;
                    break;

                case VEHICLE:
                    resId = R.string.machine_home_efficiency_driving_time;
                    break;

                default:
                    resId = R.string.general_not_available_text;
                    break;
            }
        } else {
            resId = R.string.general_not_available_text;
        }
        return context.getString(resId);
    }

    /**
     * Vehicles get a per-day title whose "%@" marker is replaced by the user's distance unit;
     * machines return a fixed total-hours title directly.
     */
    public static String getUsageTitle(Context context, String unitType) {
        String title;
        if (unitType != null) {
            switch (UnitTypeParser.parse(unitType)) {
                case MACHINE:
                    return context.getString(R.string.machine_home_efficiency_total_hours);

                case VEHICLE:
                    // The template uses an "%@" marker, which is swapped by a literal text replace
                    // rather than by String.format.
                    return context.getString(R.string.machine_home_efficiency_uom_today).replace("%@", DisplayFormatter.getDistanceUnit(context));

                default:
                    title = context.getString(R.string.general_not_available_text);
            }
        } else {
            title = context.getString(R.string.general_not_available_text);
        }
        return title;

    }

    /**
     * usage is in seconds for machines and is a distance for vehicles; a null context returns null
     * instead of text.
     */
    public static String getFormattedUsage(Context context, String unitType, double usage) {
        int mins;
        if (context != null) {
            if (unitType != null) {
                switch (UnitTypeParser.parse(unitType)) {
                    case MACHINE:
                        // Seconds become whole minutes and then hours plus leftover minutes: 5400
                        // seconds gives 90 minutes, formatted as "1" hours and "30" minutes.
                        mins = (int) (usage / 60.0d);
                        String format = context.getString(R.string.general_hours_and_minutes_formatted_label);
                        return format.replace("%1$@", String.valueOf(mins / 60)).replace("%2$@", String.valueOf(mins % 60));

                    case VEHICLE:
                        // The distance is converted into the user's unit before it is formatted.
                        return DisplayFormatter.formatDistance(UserSession.getUnitConverter().convertDistance(usage));

                    default:
                        return context.getString(R.string.general_not_available_text);
                }
            }
            return context.getString(R.string.general_not_available_text);
        }
        return null;
    }
}
