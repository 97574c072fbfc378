/*
 * Enumerates the kinds of machine events, such as damage reports, pre-checks, CAN errors, faults,
 * alerts and service events.
 */
package com.calbenex.trackunitgo.apollo.type;

/**
 * The kinds of machine events.
 */
public enum MachineEventType {
    DAMAGE_REPORT,
    PRE_CHECK,
    CAN_ERROR,
    FLUCTUATING_CAN_ERROR,
    MACHINE_FAULT,
    ALERT,
    SERVICE_HOUR,
    SERVICE_HOUR2,
    SERVICE_CALENDAR,
    SERVICE_KM
}
