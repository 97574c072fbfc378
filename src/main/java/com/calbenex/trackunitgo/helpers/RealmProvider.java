package com.calbenex.trackunitgo.helpers;

import io.realm.Realm;
import io.realm.RealmModel;

/**
 * Opens the app's Realm. Every caller closes what it gets, on the thread that opened it.
 */
public class RealmProvider {

    public static Realm getRealm() {
        return Realm.getDefaultInstance();
    }

    /**
     * The first row whose int field has the given value, as an unmanaged copy (the Realm is closed
     * before returning, so the result may be used on any thread), or null when nothing matches.
     */
    public static <T extends RealmModel> T findFirst(Class<T> clazz, String fieldName, int value) {
        try (Realm realm = getRealm()) {
            T found = realm.where(clazz).equalTo(fieldName, value).findFirst();
            return found != null ? realm.copyFromRealm(found) : null;
        }
    }
}
