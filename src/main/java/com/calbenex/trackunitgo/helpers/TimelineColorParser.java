package com.calbenex.trackunitgo.helpers;

/**
 * Reads the server's timeline colour name, ignoring case. Anything else gives UNKNOWN.
 */
public final class TimelineColorParser {

    public enum TimelineColor {
        RED,
        GREEN,
        BLUE,
        YELLOW,
        UNKNOWN
    }

    private TimelineColorParser() {
    }

    public static TimelineColor parse(String timelineColor) {
        for (TimelineColor color : TimelineColor.values()) {
            if (color.name().equalsIgnoreCase(timelineColor)) {
                return color;
            }
        }
        return TimelineColor.UNKNOWN;
    }
}
