/*
 * Damage report event data (type 1 of EventResponse), holding only its title.
 */
package com.calbenex.trackunitgo.services.response.models;

public class DamageReport {
    private String title;

    public String getTitle() {
        return title;
    }
}
