/*
 * Gson target for a "damagereport" chat payload. Gson fills the fields by reflection, and the
 * class only exposes getters.
 */
package com.calbenex.trackunitgo.services.chat.models;

import java.util.List;

/**
 * A "damagereport" body: {"severity": 40, "state": 0|1|2 (open, in progress, closed), "name": "reporter",
 * "created": "...", "description": "...", "imageUrls": ["https://..."]}.
 */
public class DamageReportMessage {
    /**
     * Numeric fields stay 0 when their key is absent, so a missing state reads the same as 0.
     */
    private int severity;
    private int state;
    private String name;
    private String created;
    private String description;
    /**
     * Null, not empty, when imageUrls is missing.
     */
    private List<String> imageUrls;

    public int getSeverity() {
        return severity;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }
}
