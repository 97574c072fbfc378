/*
 * Checks FeatureFlags before and after init() against a JSON file named by the "flags.file" system
 * property. The client is a private static field, so the test clears it by reflection to reach the
 * pre-init state. tearDown removes the property so later tests do not pick up this file.
 */
package com.calbenex.trackunitgo.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbenex.trackunitgo.services.realm.models.RealmUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsTest {

    @After
    public void tearDown() {
        System.clearProperty("flags.file");
    }

    @Test
    public void flagsGiveDefaultsBeforeInitAndFileValuesAfterInitAndIdentify() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "test-flags.json");
        // The file's keys "acknowledge", "dismiss-v2" and "machine-log-v2" are read for the
        // FeatureFlagKeys acknowledge, dismissV2 and machineLogV2.
        Files.write(file.toPath(), "{\"acknowledge\": true, \"dismiss-v2\": false, \"machine-log-v2\": 3}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("flags.file", file.getAbsolutePath());

        // The application starts the flags; take the client away to see the state before init().
        Field client = FeatureFlags.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        // Without a client, getBoolean gives false, getBooleanFlag returns the caller's default,
        // and getIntFlag gives -1.
        assertFalse(FeatureFlags.getBoolean(FeatureFlags.FeatureFlagKeys.acknowledge));
        assertTrue(FeatureFlags.getBooleanFlag(FeatureFlags.FeatureFlagKeys.dismissV2, true));
        assertEquals(-1, FeatureFlags.getIntFlag(FeatureFlags.FeatureFlagKeys.machineLogV2));
        // Identifying before init only keeps the user.
        FeatureFlags.identifyUser(new RealmUser("7", "7", "42"));

        // After init the file values win; dismissV2 now reads false even though the caller's
        // default is true.
        FeatureFlags.init();
        assertTrue(FeatureFlags.getBoolean(FeatureFlags.FeatureFlagKeys.acknowledge));
        assertFalse(FeatureFlags.getBooleanFlag(FeatureFlags.FeatureFlagKeys.dismissV2, true));
        assertEquals(3, FeatureFlags.getIntFlag(FeatureFlags.FeatureFlagKeys.machineLogV2));

        // Identifying a user after init leaves the file values in place.
        FeatureFlags.identifyUser(new RealmUser("7", "7", "42"));
        assertTrue(FeatureFlags.getBoolean(FeatureFlags.FeatureFlagKeys.acknowledge));
        assertEquals(3, FeatureFlags.getIntFlag(FeatureFlags.FeatureFlagKeys.machineLogV2));
    }
}
