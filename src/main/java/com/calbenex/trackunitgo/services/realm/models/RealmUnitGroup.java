package com.calbenex.trackunitgo.services.realm.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * A unit group of the fleet and the ids of the units in it (unit ids as strings).
 */
public class RealmUnitGroup extends RealmObject {
    @PrimaryKey
    private String id;
    private String name;
    private List<RealmString> units;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<RealmString> getUnits() {
        return units;
    }
}
