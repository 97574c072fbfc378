/*
 * Replaces every stored event score with the scores of the machine rows in an assembled attention
 * list, inside one Realm transaction.
 */
package app.chat;

import android.util.Pair;

import app.api.FleetMachinesQuery.MachineListItem;

import com.calbenex.trackunitgo.services.realm.models.RealmEventScore;
import com.calbenex.trackunitgo.services.response.EventScoreResponse;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

class ScoreSaveTransaction implements Realm.Transaction {

    final RealmResults<RealmEventScore> scores;
    final List<Pair<EventScoreResponse.Score, MachineListItem>> items;

    ScoreSaveTransaction(RealmResults<RealmEventScore> scores, List<Pair<EventScoreResponse.Score, MachineListItem>> output) {
        this.scores = scores;
        this.items = output;
    }

    @Override
    public void execute(Realm realm) {
        // Every given score is deleted first, so units missing from items end up with no stored
        // score.
        for (RealmEventScore score : scores) {
            score.deleteFromRealm();
        }

        for (Pair<EventScoreResponse.Score, MachineListItem> s : items) {

            // Only machine items are stored, headers are skipped
            if (s.first.getItemType() != 1) {
                continue;
            }

            // Each stored row keeps the unit id, score, criticality and the new and upper marks,
            // which assembleResult reads back on the next load.
            realm.insert(new RealmEventScore(
                    s.first.getUnitId(),
                    s.first.getScore(),
                    s.first.getCriticality(),
                    s.first.isMarkedNew(),
                    s.first.isMarkedUpper()
            ));
        }
    }
}
