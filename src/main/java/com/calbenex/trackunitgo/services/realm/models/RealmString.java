package com.calbenex.trackunitgo.services.realm.models;

import io.realm.RealmObject;

/**
 * One string in a stored list.
 */
public class RealmString extends RealmObject {
    private String val;

    public String getVal() {
        return val;
    }
}
