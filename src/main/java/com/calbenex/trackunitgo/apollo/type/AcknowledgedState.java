package com.calbenex.trackunitgo.apollo.type;

/**
 * Who acknowledged a machine that needs attention: the user (ME) or someone else (OTHER). Not
 * acknowledged is null.
 */
public enum AcknowledgedState {
    ME,
    OTHER;

    public String getRawValue() {
        return name();
    }
}
