package com.calbenex.trackunitgo.services.realm.models;

import com.calbenex.trackunitgo.services.models.SearchQuery;

import io.realm.RealmObject;

import java.util.Date;

/**
 * A saved search: its name and the creation time of the SearchQuery it was made from, so the same
 * SearchQuery finds its saved row again.
 */
public class RealmSearchQuery extends RealmObject {
    private Date created;
    private String name;

    public RealmSearchQuery() {
    }

    public RealmSearchQuery(SearchQuery searchQuery) {
        this.created = searchQuery.getCreated();
    }

    public Date getCreated() {
        return created;
    }

    public void setName(String name) {
        this.name = name;
    }
}
