package com.calbenex.trackunitgo.services.realm.models;

import io.realm.RealmObject;

/**
 * The stored attention score of one unit, with its "new" and "upped" markers. Several rows may share
 * a unit id; readers use the first.
 */
public class RealmEventScore extends RealmObject {
    private int unitId;
    private int score;
    private boolean markedNew;
    private boolean markedUpped;

    public RealmEventScore() {
    }

    public RealmEventScore(int unitId, int score, String criticality, boolean markedNew, boolean markedUpped) {
        this.unitId = unitId;
        this.score = score;
        this.markedNew = markedNew;
        this.markedUpped = markedUpped;
    }

    public int getUnitId() {
        return unitId;
    }

    public int getScore() {
        return score;
    }

    public boolean isMarkedNew() {
        return markedNew;
    }

    public void setMarkedNew(boolean markedNew) {
        this.markedNew = markedNew;
    }

    public boolean isMarkedUpped() {
        return markedUpped;
    }

    public void setMarkedUpped(boolean markedUpped) {
        this.markedUpped = markedUpped;
    }
}
