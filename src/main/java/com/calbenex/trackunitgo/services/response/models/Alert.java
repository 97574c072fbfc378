/*
 * Alert event data (type 9 of EventResponse); only its type description is read.
 */
package com.calbenex.trackunitgo.services.response.models;

public class Alert {
    private String typeDescription;

    public String getTypeDescription() {
        return typeDescription;
    }
}
