/*
 * Robolectric tests of the licences screen in its accept and read modes. The screen is built
 * either from the intent that the login flow starts or with READ_MODE and TITLE extras; loaded()
 * then waits until the licence container holds the expected number of rows, and part() and tick()
 * reach views inside a row. The terms the server returns are changed through reflection, either by
 * trimming the licence list or by changing the terms id after they were shown. The checks cover
 * the accept button's enabling, where accepting leads, how rows expand, how links are handled, the
 * retry dialog and logging out on back.
 */
package com.calbenex.trackunitgo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbenex.trackunitgo.TestEnv;
import com.calbenex.trackunitgo.helpers.SecurePreferences;
import com.calbenex.trackunitgo.helpers.UserSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.terberg.trackunitgo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LicensesActivityTest {
    @Rule
    public final TestEnv.Backend env = new TestEnv.Backend();

    /** The terms that the backend stand-in serves, to change them. */
    private JsonObject terms() throws Exception {
        Field terms = BackendServer.class.getDeclaredField("terms");
        terms.setAccessible(true);
        // The object is the server's own, so changes to it affect the next responses.
        return (JsonObject) terms.get(env.server);
    }

    /** Keeps only the first n licences of the backend's terms. */
    private void keepLicences(int n) throws Exception {
        JsonArray list = terms().getAsJsonArray("licenses");
        // Removing at index n until the size is n keeps the first n licences; n of 0 empties the
        // list, and n at or above the size changes nothing.
        while (list.size() > n) {
            list.remove(n);
        }
    }

    private static LicensesActivity open(boolean readMode) {
        Intent intent = new Intent().putExtra(LicensesActivity.READ_MODE, readMode).putExtra(LicensesActivity.TITLE, "Terms");
        return Robolectric.buildActivity(LicensesActivity.class, intent).setup().get();
    }

    private static ViewGroup loaded(LicensesActivity activity, int count) {
        ViewGroup list = activity.findViewById(R.id.licenseContainer);
        // Rows are added only after the terms arrive, so the wait on the child count is what makes
        // the rows readable.
        TestEnv.waitFor(() -> list.getChildCount() == count);
        return list;
    }

    private static View part(ViewGroup list, int index, int id) {
        return list.getChildAt(index).findViewById(id);
    }

    private static void tick(ViewGroup list, int... indexes) {
        for (int i : indexes) {
            // Each click toggles its checkbox, so ticking a row twice unticks it.
            part(list, i, R.id.elementCheckbox).performClick();
        }
    }

    @Test
    public void acceptModeShowsTheLicencesAndAcceptingAllOpensLoading() {
        // Built from the intent that logging in starts, so the screen opens as it would after a
        // real login.
        LicensesActivity activity = Robolectric.buildActivity(LicensesActivity.class,
                LoginActivityTest.started(LoginActivityTest.logIn("ben", "secret2"))).setup().get();
        ViewGroup list = loaded(activity, 3);

        assertEquals("Terms of Use", ((TextView) part(list, 0, R.id.header)).getText().toString());
        assertEquals("4.1", ((TextView) activity.findViewById(R.id.versionTxt)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, part(list, 0, R.id.webviewContainer).getVisibility());
        View accept = activity.findViewById(R.id.continueBtn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomContainer).getVisibility());
        // Stays disabled until all three licences are ticked.
        assertFalse(accept.isEnabled());

        tick(list, 0, 1, 2);
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertEquals(LoadingActivity.class.getName(), LoginActivityTest.started(activity).getComponent().getClassName());
    }

    @Test
    public void acceptButtonWaitsForEveryLicence() throws Exception {
        TestEnv.login("ben", "secret2");
        ViewGroup list = loaded(open(false), 3);
        View accept = list.getRootView().findViewById(R.id.continueBtn);
        tick(list, 0, 2);
        assertFalse(accept.isEnabled());
        tick(list, 1);
        assertTrue(accept.isEnabled());
        tick(list, 1);
        // Unticking one licence disables the button again.
        assertFalse(accept.isEnabled());
    }

    @Test
    public void anAcceptTheBackendRefusesShowsTheErrorDialog() throws Exception {
        TestEnv.login("ben", "secret2");
        LicensesActivity activity = open(false);
        ViewGroup list = loaded(activity, 3);
        // Newer terms came out after these were shown, so accepting these fails.
        terms().addProperty("id", "terms-5");
        tick(list, 0, 1, 2);
        activity.findViewById(R.id.continueBtn).performClick();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A refused accept only shows the dialog and starts no screen.
        assertNull(TestEnv.nextStarted(activity));
    }

    @Test
    public void anEmptyListCanBeAcceptedAtOnce() throws Exception {
        keepLicences(0);
        TestEnv.login("ben", "secret2");
        LicensesActivity activity = open(false);
        TestEnv.waitFor(() -> activity.findViewById(R.id.bottomContainer).getVisibility() == View.VISIBLE);
        // With no licences there is nothing to tick, so the button is enabled as soon as the bar
        // appears.
        assertTrue(activity.findViewById(R.id.continueBtn).isEnabled());
    }

    @Test
    public void acceptingWithDataAlreadyLoadedOpensFleetHome() throws Exception {
        TestEnv.loginAndLoad("ben", "secret2");
        ViewGroup list = loaded(open(false), 3);
        // Drains the started-activity queue so that the next intent read comes from the accept
        // click.
        while (shadowOf((LicensesActivity) list.getContext()).getNextStartedActivity() != null) {
            // the screens opened by the loading above
        }
        tick(list, 0, 1, 2);
        LicensesActivity activity = (LicensesActivity) list.getContext();
        activity.findViewById(R.id.continueBtn).performClick();
        // With data already loaded, accepting skips LoadingActivity and goes to fleet home.
        assertEquals(FleetHomeActivity.class.getName(), LoginActivityTest.started(activity).getComponent().getClassName());
    }

    @Test
    public void aLoneLicenceIsOpenedAtOnce() throws Exception {
        keepLicences(1);
        TestEnv.login("ben", "secret2");
        ViewGroup list = loaded(open(false), 1);
        // With a single licence its text is expanded without a tap.
        assertEquals(View.VISIBLE, part(list, 0, R.id.webviewContainer).getVisibility());
        ShadowWebView.LoadData page = shadowOf((WebView) part(list, 0, R.id.webview)).getLastLoadData();
        // Handed over as base64, so a "#" or "%" in the text does not cut it short.
        assertEquals("base64", page.encoding);
        assertTrue(new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8).contains("Terms of Use"));
    }

    @Test
    public void tapOpensAndClosesAndInternalLinksSwitchToTheLicenceOfTheirKey() throws Exception {
        TestEnv.login("ben", "secret2");
        LicensesActivity activity = open(false);
        ViewGroup list = loaded(activity, 3);
        View first = part(list, 0, R.id.listelement);
        // A tap toggles the row's text open and closed.
        first.performClick();
        assertEquals(View.VISIBLE, part(list, 0, R.id.webviewContainer).getVisibility());
        first.performClick();
        assertEquals(View.GONE, part(list, 0, R.id.webviewContainer).getVisibility());

        first.performClick();
        WebView web = (WebView) part(list, 0, R.id.webview);
        // The key of "Third Party Licenses" is "third_party_licenses".
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/internal_redirect/third_party_licenses"));
        assertEquals(View.GONE, part(list, 0, R.id.webviewContainer).getVisibility());
        assertEquals(View.GONE, part(list, 1, R.id.webviewContainer).getVisibility());
        assertEquals(View.VISIBLE, part(list, 2, R.id.webviewContainer).getVisibility());
        assertNull(TestEnv.nextStarted(activity));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/");
        // A link outside the app is handed to another app through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, LoginActivityTest.started(activity).getAction());
    }

    @Test
    public void readModeHasNoCheckboxesAndNoAcceptBar() throws Exception {
        TestEnv.login("anna", "secret1");
        LicensesActivity activity = open(true);
        ViewGroup list = loaded(activity, 3);
        assertEquals(View.GONE, part(list, 0, R.id.elementCheckbox).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.header).getVisibility());
    }

    @Test
    public void backInAcceptModeLogsOut() throws Exception {
        LicensesActivity activity = Robolectric.buildActivity(LicensesActivity.class,
                LoginActivityTest.started(LoginActivityTest.logIn("ben", "secret2"))).setup().get();
        loaded(activity, 3);
        // Going back in accept mode finishes the screen, clears the session token and empties the
        // stored user credential.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(UserSession.getToken());
        assertEquals("", SecurePreferences.Companion.getInstance().getCredential(SecurePreferences.CredentialKey.User));
    }

    @Test
    public void aFailedLoadShowsTheRetryDialogWhoseRetryLoadsAgain() throws Exception {
        LicensesActivity activity = open(false); // no session yet: the backend refuses
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.general_error_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        TestEnv.login("ben", "secret2");
        // The positive button loads the terms again; with the session made above this load
        // succeeds and the dialog closes.
        dialog.findViewById(R.id.positiveButton).performClick();
        loaded(activity, 3);
        assertFalse(dialog.isShowing());
    }
}
