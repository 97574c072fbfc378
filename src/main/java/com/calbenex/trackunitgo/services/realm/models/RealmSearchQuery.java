package com.calbenex.trackunitgo.services.realm.models;

import com.calbenex.trackunitgo.services.models.SearchQuery;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A saved search: its name and the filters of the SearchQuery it was made from. The created value is
 * the query's own creation time, so the same SearchQuery finds its saved row again.
 */
public class RealmSearchQuery extends RealmObject {
    private Date created;
    private String name;
    private String query;
    private List<String> brands;
    private List<String> types;
    private List<String> groups;
    private List<String> categories;
    private int fromYear;
    private int toYear;

    public RealmSearchQuery() {
    }

    public RealmSearchQuery(SearchQuery searchQuery) {
        this.created = searchQuery.getCreated();
        this.query = searchQuery.getQuery();
        this.brands = new ArrayList<>(searchQuery.getBrands());
        this.types = new ArrayList<>(searchQuery.getTypes());
        this.groups = new ArrayList<>(searchQuery.getGroups());
        this.categories = new ArrayList<>(searchQuery.getCategories());
        this.fromYear = searchQuery.getFromYear();
        this.toYear = searchQuery.getToYear();
    }

    public Date getCreated() {
        return created;
    }

    public void setName(String name) {
        this.name = name;
    }
}
