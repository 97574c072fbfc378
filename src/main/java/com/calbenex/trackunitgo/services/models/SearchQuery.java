package com.calbenex.trackunitgo.services.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A machine search: the text and the filters chosen on the search screen. An empty text or list, or
 * a year of 0, means no filter. The created time identifies the search when it is saved.
 */
public class SearchQuery implements Serializable {
    private final String query;
    private final List<String> brands;
    private final List<String> types;
    private final List<String> groups;
    private final List<String> categories;
    private final int fromYear;
    private final int toYear;
    private final Date created = new Date();
    private boolean savedSearch;

    public SearchQuery(String query, List<String> brands, List<String> types, List<String> groups,
                       List<String> categories, int fromYear, int toYear) {
        this.query = query;
        this.brands = brands;
        this.types = types;
        this.groups = groups;
        this.categories = categories;
        this.fromYear = fromYear;
        this.toYear = toYear;
    }

    public String getQuery() {
        return query;
    }

    public List<String> getBrands() {
        return brands;
    }

    public List<String> getTypes() {
        return types;
    }

    public List<String> getGroups() {
        return groups;
    }

    public List<String> getCategories() {
        return categories;
    }

    public int getFromYear() {
        return fromYear;
    }

    public int getToYear() {
        return toYear;
    }

    public Date getCreated() {
        return created;
    }

    public boolean isSavedSearch() {
        return savedSearch;
    }

    public void setIsSavedSearch(boolean savedSearch) {
        this.savedSearch = savedSearch;
    }
}
