/*
 * Robolectric check that the launcher LoginActivity opens with its user name field, its password
 * field and a visible login button, starting from the reset state that TestEnv.start() leaves.
 */
package com.calbenex.trackunitgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.calbenex.trackunitgo.activities.LoginActivity;
import com.terberg.trackunitgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensWithTheLoginForm() throws Exception {
        // start() is used for its resets of the key store, Realm, chat and flags. The backend is
        // stopped again at once, since building the login form needs no server.
        TestEnv.start().stop();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.login_user_name));
        assertNotNull(activity.findViewById(R.id.login_password));
        View form = activity.findViewById(R.id.login_button);
        assertNotNull(form);
        assertEquals(View.VISIBLE, form.getVisibility());
    }
}
