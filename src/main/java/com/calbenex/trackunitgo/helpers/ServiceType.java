package com.calbenex.trackunitgo.helpers;

import com.calbenex.trackunitgo.apollo.type.MachineEventType;

/**
 * The service kinds. REST service events use the type codes 3 to 6 (hour, second hour,
 * calendar, km); the unit service list names them "HOUR1", "HOUR2", "CALENDAR" and "KM".
 */
public enum ServiceType {
    KM,
    HOUR1,
    HOUR2,
    HOUR,
    CALENDAR,
    UNKNOWN;

    /**
     * Matches the name ignoring case; anything else gives UNKNOWN.
     */
    public static ServiceType fromValue(String value) {
        for (ServiceType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public static ServiceType fromMachineEventType(MachineEventType type) {
        if (type == null) {
            return UNKNOWN;
        }
        switch (type) {
            case SERVICE_HOUR:
                return HOUR1;
            case SERVICE_HOUR2:
                return HOUR2;
            case SERVICE_CALENDAR:
                return CALENDAR;
            case SERVICE_KM:
                return KM;
            default:
                return UNKNOWN;
        }
    }

    public static ServiceType fromEventType(int type) {
        switch (type) {
            case 3:
                return HOUR1;
            case 4:
                return HOUR2;
            case 5:
                return CALENDAR;
            case 6:
                return KM;
            default:
                return UNKNOWN;
        }
    }
}
