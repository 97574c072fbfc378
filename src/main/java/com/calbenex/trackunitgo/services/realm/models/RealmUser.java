/*
 * Realm record of the signed-in user's three ids, plus one flag that the app updates after
 * creation. Either constructor leaves didDownloadData false.
 */
package com.calbenex.trackunitgo.services.realm.models;

import io.realm.RealmObject;

/**
 * The logged-in user. Only one row is kept.
 */
public class RealmUser extends RealmObject {
    private String realId;
    private String customerId;
    private String userId;
    /**
     * The only field with a setter; it starts false and becomes true only through
     * setDidDownloadData.
     */
    private boolean didDownloadData;

    public RealmUser() {
    }

    public RealmUser(String realId, String customerId, String userId) {
        this.realId = realId;
        this.customerId = customerId;
        this.userId = userId;
    }

    public String getRealId() {
        return realId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean getDidDownloadData() {
        return didDownloadData;
    }

    public void setDidDownloadData(boolean didDownloadData) {
        this.didDownloadData = didDownloadData;
    }
}
