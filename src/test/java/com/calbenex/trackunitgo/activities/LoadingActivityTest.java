/*
 * Drives the loading screen that follows a successful login, against the backend that
 * TestEnv.Backend sets up for each test. One test checks that loading fills the Realm store, marks
 * the session logged in, moves the pager and progress bar and opens the fleet home, then waits for
 * the sync chain to report locations. The other swaps in a local HTTP server that answers 500 to
 * every request and checks that the screen gives up and returns to login with an error message.
 * Both tests build the loading screen from the intent the login screen starts, so a login must run
 * first.
 */
package com.calbenex.trackunitgo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calbenex.trackunitgo.TestEnv;
import com.calbenex.trackunitgo.helpers.UserSession;
import com.calbenex.trackunitgo.services.SyncService;
import com.calbenex.trackunitgo.services.realm.models.RealmLiveUnit;
import com.calbenex.trackunitgo.services.realm.models.RealmMachine;
import com.calbenex.trackunitgo.services.realm.models.RealmUnitCategory;
import com.calbenex.trackunitgo.services.realm.models.RealmUnitGroup;
import com.calbenex.trackunitgo.services.realm.models.RealmUser;
import com.sun.net.httpserver.HttpServer;
import com.terberg.trackunitgo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    @Rule
    public final TestEnv.Backend env = new TestEnv.Backend();

    /**
     * Logs in as a user whose terms are accepted, takes the intent the login screen starts and
     * builds the loading screen from it, so this only works if the backend accepts that login.
     */
    private static LoadingActivity loadingAfterLogin() {
        return Robolectric.buildActivity(LoadingActivity.class,
                LoginActivityTest.started(LoginActivityTest.logIn("anna", "secret1"))).setup().get();
    }

    @Test
    public void loadingStoresTheDataMarksTheUserOpensFleetHomeAndStartsTheSyncChain() {
        List<Integer> synced = new ArrayList<>();
        // Collects every sync code reported; it is registered before the activity is built so that
        // no early notification is missed.
        SyncService.DataSyncListener listener = synced::add;
        SyncService.getInstance().addDataSyncListener(listener);
        try {
            LoadingActivity activity = loadingAfterLogin();
            assertEquals("Welcome, Anna Larsen", ((TextView) activity.findViewById(R.id.title)).getText().toString());
            // started waits for the next intent, so this line also blocks until loading has handed
            // off to the next screen.
            assertEquals(FleetHomeActivity.class.getName(), LoginActivityTest.started(activity).getComponent().getClassName());

            try (Realm realm = Realm.getDefaultInstance()) {
                // Eight is the number of machines the test backend's data is expected to yield for
                // this user.
                assertEquals(8, realm.where(RealmMachine.class).findAll().size());
                assertFalse(realm.where(RealmLiveUnit.class).findAll().isEmpty());
                assertFalse(realm.where(RealmUnitGroup.class).findAll().isEmpty());
                assertFalse(realm.where(RealmUnitCategory.class).findAll().isEmpty());
                assertEquals("1001", realm.where(RealmUser.class).findFirst().getUserId());
            }
            assertTrue(UserSession.isLoggedIn());
            // The pager is expected on page 1 once loading is done.
            assertEquals(1, ((ViewPager) activity.findViewById(R.id.loading_view_pager)).getCurrentItem());
            ProgressBar bar = activity.findViewById(R.id.ProgressBar);
            // The progress bar may reach 100 after the hand-off, so it is polled rather than
            // asserted directly.
            TestEnv.waitFor(() -> bar.getProgress() == 100);
            TestEnv.waitFor(() -> synced.contains(SyncService.LOCATIONS_SYNCED));
        } finally {
            // Removing the listener in finally keeps SyncService from holding this test's list
            // into later tests, even when an assertion fails.
            SyncService.getInstance().removeDataSyncListener(listener);
        }
    }

    @Test
    public void aFailingBackendIsTriedFourTimesThenLoginTellsThatLoadingFailed() throws Exception {
        AtomicInteger machineCalls = new AtomicInteger();
        // Port 0 lets the system pick a free port; the handler counts only requests to /machines
        // so the retry count can be asserted, and answers 500 with no body (length -1) to every
        // path.
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        failing.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/machines")) {
                machineCalls.incrementAndGet();
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // The login runs before backend.url is changed, so it still reaches the working test
            // backend; only the calls the loading screen makes after this point go to the failing
            // server.
            Intent loading = LoginActivityTest.started(LoginActivityTest.logIn("anna", "secret1"));
            System.setProperty("backend.url", "http://localhost:" + failing.getAddress().getPort() + "/");
            LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
            Intent next = LoginActivityTest.started(activity);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            // Four calls to /machines means the machine request was tried four times before the
            // screen gave up.
            assertEquals(4, machineCalls.get());
            assertNull(UserSession.getToken());

            // The login screen is rebuilt from the intent the loading screen started, so the
            // message it shows has to come from that intent.
            LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            TextView message = again.findViewById(R.id.login_message);
            assertEquals(View.VISIBLE, message.getVisibility());
            assertEquals(again.getString(R.string.login_loading_error), message.getText().toString());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            failing.stop(0);
        }
    }
}
