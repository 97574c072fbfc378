package app.chat;

import android.util.Pair;

import com.calbenex.trackunitgo.services.realm.models.RealmEventScore;
import com.calbenex.trackunitgo.services.response.EventScoreResponse;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * Replaces all stored event scores with the machine rows of the given list. Deleting and inserting
 * happen in one Realm transaction, so either both apply or neither does.
 */
class ScoreSaveTransaction implements Realm.Transaction {

    final RealmResults scores;
    final List items;

    ScoreSaveTransaction(AttentionFragment attentionFragment, RealmResults scores, List output) {
        this.scores = scores;
        this.items = output;
    }

    @Override
    public void execute(Realm realm) {
        // Every earlier record is removed first, so each unit ends up with at most the one record
        // inserted below.
        for (Object score : scores) {
            ((RealmEventScore) score).deleteFromRealm();
        }

        for (Object item : items) {

            Pair s = (Pair) item;

            // Only machine items are stored, headers are skipped
            if (((EventScoreResponse.Score) s.first).getItemType() != 1) {
                continue;
            }

            realm.insert(new RealmEventScore(
                    ((EventScoreResponse.Score) s.first).getUnitId(),
                    ((EventScoreResponse.Score) s.first).getScore(),
                    ((EventScoreResponse.Score) s.first).getCriticality(),
                    ((EventScoreResponse.Score) s.first).isMarkedNew(),
                    ((EventScoreResponse.Score) s.first).isMarkedUpper()
            ));
        }
    }
}
