/*
 * Checks that SecurePreferences is a single shared instance that stores, returns and clears a user
 * and password pair. A pair saved through one reference reads back through a fresh getInstance
 * call. Clearing leaves two empty strings rather than nulls.
 */
package com.calbenex.trackunitgo.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.calbenex.trackunitgo.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    @Test
    public void credentialsAreSavedReadBackAndCleared() throws Exception {
        TestEnv.start().stop();
        SecurePreferences preferences = SecurePreferences.Companion.getInstance();
        assertSame(preferences, SecurePreferences.Companion.getInstance());

        preferences.saveCredentials("anna", "secret1");
        assertEquals(new Pair<>("anna", "secret1"), SecurePreferences.Companion.getInstance().getCredentials());
        assertEquals("anna", preferences.getCredential(SecurePreferences.CredentialKey.User));

        preferences.clearCredentials();
        assertEquals(new Pair<>("", ""), preferences.getCredentials());
    }
}
