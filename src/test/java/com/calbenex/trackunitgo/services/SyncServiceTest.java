package com.calbenex.trackunitgo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbenex.trackunitgo.TestEnv;
import com.calbenex.trackunitgo.services.realm.models.RealmMachine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    @Rule
    public final TestEnv.Backend env = new TestEnv.Backend("anna", "secret1");

    @Test
    public void anUnchangedMachineListKeepsTheStoreUntilTheETagsAreCleared() {
        // The first load remembered the list's ETag; one machine is then dropped from the store.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.where(RealmMachine.class).equalTo("unitId", 2001).findFirst().deleteFromRealm());
        }
        // The backend answers 304, so the store is not replaced.
        assertEquals(7, update());
        BackendClient.getInstance().clearETags();
        assertEquals(8, update());
    }

    /** Runs one machines update and answers the number of stored machines. */
    private static int update() {
        AtomicReference<Boolean> finished = new AtomicReference<>();
        SyncService.getInstance().updateMachines(new SyncService.RequestFinishListener() {
            @Override
            public void didFinish(boolean success) {
                finished.set(success);
            }

            @Override
            public void amountFetched(int amount) {
            }
        });
        TestEnv.waitFor(() -> finished.get() != null);
        assertTrue(finished.get());
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(RealmMachine.class).findAll().size();
        }
    }
}
