// Stands in for io.realm.RealmObject (Realm Java): base class of the models, able to delete its own row
// from the in-memory store in Realm.java (inside a write transaction).
package io.realm;

public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
