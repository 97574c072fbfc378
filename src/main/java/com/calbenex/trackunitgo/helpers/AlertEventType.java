package com.calbenex.trackunitgo.helpers;

/**
 * Alarm kinds of an alert event. The name is the suffix of the translation key
 * "event_type.alert.alarmtype.<NAME>".
 */
public enum AlertEventType {
    LOW_BATTERY,
    TAMPER
}
