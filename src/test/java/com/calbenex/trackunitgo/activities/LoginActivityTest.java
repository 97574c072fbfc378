/*
 * Exercises the login screen against the test backend. A wrong password keeps the user on the
 * form, a user without accepted terms is sent to the licenses screen in accept mode with the
 * credentials stored, and a user with accepted terms goes on to loading with the customer set for
 * analytics. The logIn and started helpers are package-visible and reused by the loading tests to
 * reach the loading screen in the same way.
 */
package com.calbenex.trackunitgo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbenex.trackunitgo.TestEnv;
import com.calbenex.trackunitgo.helpers.AnalyticsEvent;
import com.calbenex.trackunitgo.helpers.AnalyticsScreen;
import com.calbenex.trackunitgo.helpers.AnalyticsTracker;
import com.calbenex.trackunitgo.helpers.SecurePreferences;
import com.calbenex.trackunitgo.helpers.UserSession;
import com.terberg.trackunitgo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final TestEnv.Backend env = new TestEnv.Backend();

    /** Fills in the form of the launcher and taps log in; returns the screen for its message. */
    static LoginActivity logIn(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        // Callers check the outcome with TestEnv.waitFor or started rather than right after the
        // click.
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    /** Waits for the next screen the activity opens and takes it off the list of started screens. */
    static Intent started(Activity activity) {
        // Polls until TestEnv.nextStarted sees an intent, then pops it with
        // getNextStartedActivity, which removes it from the shadow's list so a later call sees the
        // screen after it.
        TestEnv.waitFor(() -> TestEnv.nextStarted(activity) != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void wrongPasswordIsToldAndTheScreenStays() {
        LoginActivity activity = logIn("anna", "wrong");
        TextView message = activity.findViewById(R.id.login_message);
        TestEnv.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.login_wrong_credentials), message.getText().toString());
        // A null from nextStarted shows that no screen was opened.
        assertNull(TestEnv.nextStarted(activity));
        assertNull(UserSession.getToken());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void userWithoutAcceptedTermsIsSentToTheTermsInAcceptMode() {
        LoginActivity activity = logIn("ben", "secret2");
        Intent next = started(activity);
        assertEquals(LicensesActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so the assertion fails if the extra is missing instead of passing
        // on the default.
        assertFalse(next.getBooleanExtra(LicensesActivity.READ_MODE, true));
        assertNotNull(UserSession.getToken());
        assertEquals("Ben Holm", UserSession.getName());
        SecurePreferences prefs = SecurePreferences.Companion.getInstance();
        // The user name and password typed into the form are expected to be kept in the secure
        // preferences.
        assertEquals("ben", prefs.getCredential(SecurePreferences.CredentialKey.User));
        assertEquals("secret2", prefs.getCredential(SecurePreferences.CredentialKey.Pass));
    }

    @Test
    public void userWithAcceptedTermsIsSentToLoading() throws Exception {
        LoginActivity activity = logIn("anna", "secret1");
        assertEquals(LoadingActivity.class.getName(), started(activity).getComponent().getClassName());
        // An action is tracked after login so that the events sent to the server carry user
        // properties; the customer property then shows that the user was set during login.
        AnalyticsTracker.trackSimpleAction(AnalyticsScreen.FleetHome, AnalyticsEvent.MachineClicked);
        assertEquals("Nordic Earthworks", TestEnv.userProperties(TestEnv.analyticsEvents(env.server)).get("[TU] Customer").getAsString());
    }
}
