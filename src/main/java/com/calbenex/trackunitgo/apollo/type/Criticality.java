package com.calbenex.trackunitgo.apollo.type;

/**
 * Criticality of a machine, an event or an assessment.
 */
public enum Criticality {
    CRITICAL,
    MEDIUM,
    LOW,
    NONE;

    public String getRawValue() {
        return name();
    }
}
