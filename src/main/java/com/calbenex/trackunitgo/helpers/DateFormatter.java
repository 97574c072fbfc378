package com.calbenex.trackunitgo.helpers;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormat;

import java.util.Date;

/**
 * Turns the server's ISO-8601 times into local display texts (Joda patterns).
 */
public final class DateFormatter {
    private static final String DATE_PATTERN = "dd-MM-yyyy";
    private static final String EVENT_TIME_PATTERN = "dd-MM-yyyy HH:mm";

    private DateFormatter() {
    }

    /**
     * Null for a missing or unparseable value.
     */
    public static AbstractInstant parseDateTime(String value) {
        if (value == null) {
            return null;
        }
        try {
            return DateTime.parse(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String formatDate(long millis) {
        return DateTimeFormat.forPattern(DATE_PATTERN).print(millis);
    }

    /**
     * The ISO time in the device's time zone, written with the Joda pattern.
     */
    public static String format(String utcDate, String pattern) {
        return DateTime.parse(utcDate).withZone(DateTimeZone.getDefault()).toString(pattern);
    }

    public static String formatModelEventTime(Date timeOn) {
        return DateTimeFormat.forPattern(EVENT_TIME_PATTERN).print(timeOn.getTime());
    }

    public static String formatEventTime(String timeOn) {
        return format(timeOn, EVENT_TIME_PATTERN);
    }
}
