// Stands in for the LaunchDarkly Android SDK's LDClient (the flag service is not served here).
// Each variation is answered from the flag file: a plain JSON object of flag key to value, named
// by the system property "flags.file" or else the string resource flags_file (a relative name is
// resolved against the app's files dir). It is read on every variation, so edits apply at once.
// A missing file, an unknown key or a value of another type gives the caller's default.
package com.launchdarkly.android;

import android.app.Application;

import com.terberg.trackunitgo.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import timber.log.Timber;

public class LDClient {
    private final File flagFile;

    private LDClient(File flagFile) {
        this.flagFile = flagFile;
    }

    /**
     * The flag file is local, so there is nothing to wait for.
     */
    public static LDClient init(Application application, LDConfig config, LDUser user, int startWaitSeconds) {
        String name = System.getProperty("flags.file", application.getString(R.string.flags_file));
        File file = new File(name);
        if (!file.isAbsolute()) {
            file = new File(application.getFilesDir(), name);
        }
        Timber.d("LaunchDarkly: flags from %s for %s", file, user.getKey());
        return new LDClient(file);
    }

    public void identify(LDUser user) {
        Timber.d("LaunchDarkly: identify %s", user.getKey());
    }

    public Boolean boolVariation(String flagKey, Boolean fallback) {
        Object value = flags().opt(flagKey);
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    public Integer intVariation(String flagKey, Integer fallback) {
        Object value = flags().opt(flagKey);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    private JSONObject flags() {
        if (!flagFile.isFile()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(flagFile.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Timber.e(e, "LaunchDarkly: unreadable flag file %s", flagFile);
            return new JSONObject();
        }
    }
}
