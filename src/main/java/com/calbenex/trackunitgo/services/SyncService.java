/*
 * Runs the full sync and the live-unit refresh one at a time on a single background thread, so
 * their store writes never overlap. updateMachines fetches five resources in order and stops at
 * the first failure. It then writes all of them in one Realm transaction, so the store is replaced
 * all at once or not at all. startSyncChain refreshes only the live units and notifies the
 * registered listeners on the main thread; its failures are only logged.
 */
package com.calbenex.trackunitgo.services;

import android.os.Handler;
import android.os.Looper;

import com.calbenex.trackunitgo.helpers.RealmProvider;
import com.calbenex.trackunitgo.services.realm.models.RealmLiveUnit;
import com.calbenex.trackunitgo.services.realm.models.RealmMachine;
import com.calbenex.trackunitgo.services.realm.models.RealmUnitCategory;
import com.calbenex.trackunitgo.services.realm.models.RealmUnitGroup;
import com.calbenex.trackunitgo.services.realm.models.RealmUser;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.realm.Realm;
import io.realm.RealmModel;
import retrofit2.Call;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Downloads what the stored-data screens read (machines, live units, groups, categories, the user)
 * into the store, and keeps the live units fresh once the app is in use. Data sync listeners hear
 * of each finished sync on the main thread (5 = locations synced).
 */
public class SyncService {

    public static final int LOCATIONS_SYNCED = 5;

    private static final SyncService instance = new SyncService();

    /**
     * A single thread, so queued syncs run in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so listeners can add or remove themselves during notification without a
     * ConcurrentModificationException.
     */
    private final List<DataSyncListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Both methods are called on the sync thread, not the main thread.
     */
    public interface RequestFinishListener {
        void didFinish(boolean success);

        void amountFetched(int amount);
    }

    public interface DataSyncListener {
        void onDataSyncChanged(int type);
    }

    public static SyncService getInstance() {
        return instance;
    }

    public void addDataSyncListener(DataSyncListener listener) {
        listeners.add(listener);
    }

    public void removeDataSyncListener(DataSyncListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reports the number of machines once everything is fetched, then stores it and finishes with
     * exactly one didFinish. A machines answer of 304 (unchanged since the remembered ETag) keeps
     * the stored machines.
     */
    public void updateMachines(RequestFinishListener listener) {
        executor.execute(() -> {
            try {
                BackendService service = BackendClient.getInstance().getService();
                Response<List<RealmMachine>> machines = service.getMachines().execute();
                // A 304 passes this check. The interceptor sent If-None-Match with the ETag of the
                // last successful machines GET, and the 304 carries no body, which later means the
                // stored rows are kept.
                if (machines.code() != 304 && !machines.isSuccessful()) {
                    throw new IOException("HTTP " + machines.code() + " machines");
                }
                // A failure anywhere from here throws before anything is written, so the store
                // keeps its previous contents.
                List<RealmLiveUnit> liveUnits = fetch(service.getLiveUnits());
                List<RealmUnitGroup> groups = fetch(service.getGroups());
                List<RealmUnitCategory> categories = fetch(service.getCategories());
                RealmUser user = fetch(service.getUser());

                try (Realm realm = RealmProvider.getRealm()) {
                    // Counted before the write. For example, 120 downloaded machines report 120;
                    // on a 304 the count of stored machines is reported instead.
                    listener.amountFetched(machines.body() != null ? machines.body().size()
                            : realm.where(RealmMachine.class).findAll().size());
                    realm.executeTransaction(r -> {
                        if (machines.body() != null) {
                            replace(r, RealmMachine.class, machines.body());
                        }
                        replace(r, RealmLiveUnit.class, liveUnits);
                        replace(r, RealmUnitGroup.class, groups);
                        replace(r, RealmUnitCategory.class, categories);
                        // Deletes the user row that UserSession stored at login and inserts the
                        // downloaded one in its place.
                        replace(r, RealmUser.class, Collections.singletonList(user));
                    });
                }
                // Reached only after the transaction commits. An exception anywhere above,
                // including one from amountFetched, ends in didFinish(false) instead.
                listener.didFinish(true);
            } catch (Exception e) {
                Timber.e(e);
                listener.didFinish(false);
            }
        });
    }

    /**
     * Refreshes the stored live units, then tells the listeners that locations are synced.
     */
    public void startSyncChain() {
        executor.execute(() -> {
            try {
                List<RealmLiveUnit> liveUnits = fetch(BackendClient.getInstance().getService().getLiveUnits());
                try (Realm realm = RealmProvider.getRealm()) {
                    realm.executeTransaction(r -> replace(r, RealmLiveUnit.class, liveUnits));
                }
                // Posted after the write commits. The listener list is read when the post runs, so
                // a listener added in the meantime is notified too.
                main.post(() -> {
                    for (DataSyncListener listener : listeners) {
                        listener.onDataSyncChanged(LOCATIONS_SYNCED);
                    }
                });
            } catch (Exception e) {
                // A failed refresh is only logged: listeners hear nothing, and the stored live
                // units stay as they were.
                Timber.e(e);
            }
        });
    }

    private static <T> T fetch(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        // Unlike the machines call, a 304 here is an error, and so is a 2xx without a body.
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("HTTP " + response.code() + " " + call.request().url());
        }
        return response.body();
    }

    private static <T extends RealmModel> void replace(Realm realm, Class<T> clazz, List<T> rows) {
        // Deletes every row of the class first, so rows missing from the answer disappear; an
        // empty list leaves the table empty.
        realm.delete(clazz);
        for (T row : rows) {
            realm.insert(row);
        }
    }
}
