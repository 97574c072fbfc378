package com.calbenex.trackunitgo.helpers;

/**
 * Reads the server's criticality ("CRITICAL", "MEDIUM", "LOW", "NONE"), ignoring case. Anything
 * else gives UNKNOWN.
 */
public final class CriticalityParser {

    public enum Criticality {
        CRITICAL,
        MEDIUM,
        LOW,
        NONE,
        UNKNOWN
    }

    private CriticalityParser() {
    }

    public static Criticality parse(String criticality) {
        for (Criticality value : Criticality.values()) {
            if (value.name().equalsIgnoreCase(criticality)) {
                return value;
            }
        }
        return Criticality.UNKNOWN;
    }
}
