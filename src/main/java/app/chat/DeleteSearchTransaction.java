/*
 * Removes a stored search from Realm inside a write transaction, matching it by its created value
 * rather than by object identity.
 */
package app.chat;

import com.calbenex.trackunitgo.services.realm.models.RealmSearchQuery;

import io.realm.Realm;

class DeleteSearchTransaction implements Realm.Transaction {
    final RealmSearchQuery searchQuery;

    DeleteSearchTransaction(final RealmSearchQuery searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    public void execute(Realm realm) {
        final RealmSearchQuery realmSearchQuery = realm.where(RealmSearchQuery.class).equalTo("created", this.searchQuery.getCreated()).findFirst();
        // With no match, nothing is deleted and no error is raised.
        if (realmSearchQuery != null) {
            realmSearchQuery.deleteFromRealm();
        }
    }
}
