// Stands in for io.realm.RealmResults (Realm Java): the rows a RealmQuery matched, as a list taken when
// the query ran, so deleting rows while iterating it is safe (as with Realm's snapshots).
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
