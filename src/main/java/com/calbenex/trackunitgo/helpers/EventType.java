/*
 * Maps the two ways the backend reports an event kind, the GraphQL enum and a REST int code, onto
 * one enum so that callers switch on a single type. Both overloads fall back to UNKNOWN instead of
 * throwing.
 */
package com.calbenex.trackunitgo.helpers;

import com.calbenex.trackunitgo.apollo.type.MachineEventType;

/**
 * The kind of a machine event, from the GraphQL MachineEventType or the REST type code
 * (1 damage report, 2 failed pre-check, 3-6 services, 7 CAN error, 8 fluctuating CAN error,
 * 9 alert, 10 machine fault). Never null: unknown kinds give UNKNOWN.
 */
public enum EventType {
    DAMAGEREPORT,
    ALERT,
    DISMISS,
    CAN_ERROR,
    FLUCTUATING_CAN_ERROR,
    MACHINE_FAULT,
    PRECHECK,
    SERVICE_CALENDER,
    SERVICE_HOUR,
    SERVICE_HOUR2,
    SERVICE_KM,
    UNKNOWN;

    public static EventType fromEventType(MachineEventType type) {
        // A switch on a null enum throws NullPointerException, so a missing type is turned into
        // UNKNOWN first.
        if (type == null) {
            return UNKNOWN;
        }
        switch (type) {
            case DAMAGE_REPORT:
                return DAMAGEREPORT;
            case PRE_CHECK:
                return PRECHECK;
            case CAN_ERROR:
                return CAN_ERROR;
            case FLUCTUATING_CAN_ERROR:
                return FLUCTUATING_CAN_ERROR;
            case MACHINE_FAULT:
                return MACHINE_FAULT;
            case ALERT:
                return ALERT;
            case SERVICE_HOUR:
                return SERVICE_HOUR;
            case SERVICE_HOUR2:
                return SERVICE_HOUR2;
            // GraphQL's SERVICE_CALENDAR maps to the constant spelled SERVICE_CALENDER; code that
            // matches on this enum must use that spelling.
            case SERVICE_CALENDAR:
                return SERVICE_CALENDER;
            case SERVICE_KM:
                return SERVICE_KM;
            // Any MachineEventType constant not listed above lands here.
            default:
                return UNKNOWN;
        }
    }

    /**
     * The REST codes follow a different order from the constants. For example, 3 gives
     * SERVICE_HOUR and 5 gives SERVICE_CALENDER, while 0, 11 or a negative code give UNKNOWN.
     */
    public static EventType fromEventType(int type) {
        switch (type) {
            case 1:
                return DAMAGEREPORT;
            case 2:
                return PRECHECK;
            case 3:
                return SERVICE_HOUR;
            case 4:
                return SERVICE_HOUR2;
            case 5:
                return SERVICE_CALENDER;
            case 6:
                return SERVICE_KM;
            case 7:
                return CAN_ERROR;
            case 8:
                return FLUCTUATING_CAN_ERROR;
            case 9:
                return ALERT;
            case 10:
                return MACHINE_FAULT;
            default:
                return UNKNOWN;
        }
    }
}
