package com.calbenex.trackunitgo.helpers;

/**
 * Reads the server's unit type, ignoring case. Anything else gives UNKNOWN.
 */
public final class UnitTypeParser {

    public enum UnitType {
        MACHINE,
        VEHICLE,
        UNKNOWN
    }

    private UnitTypeParser() {
    }

    public static UnitType parse(String unitType) {
        for (UnitType type : UnitType.values()) {
            if (type.name().equalsIgnoreCase(unitType)) {
                return type;
            }
        }
        return UnitType.UNKNOWN;
    }
}
