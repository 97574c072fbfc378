/*
 * Realm transaction that finds the first RealmEventScore whose unitId matches and clears its new
 * and upped markers, writing it back with insertOrUpdate; when no score matches it changes
 * nothing.
 */
package app.chat;

import com.calbenex.trackunitgo.services.realm.models.RealmEventScore;

import io.realm.Realm;

class ClearEventScoreTransaction implements Realm.Transaction {
    final int unitId;

    ClearEventScoreTransaction(int unitId) {
        this.unitId = unitId;
    }

    @Override
    public void execute(Realm realm) {
        RealmEventScore eventScore = realm.where(RealmEventScore.class).equalTo(
                "unitId", unitId).findFirst();

        if (eventScore != null) {
            eventScore.setMarkedNew(false);
            eventScore.setMarkedUpped(false);
            realm.insertOrUpdate(eventScore);
        }
    }
}
