package com.calbenex.trackunitgo.utils;

/**
 * Names derived from the app's package: the encrypted preferences file and the prefix of per-user
 * preference keys.
 */
public final class ApplicationContextProvider {

    private ApplicationContextProvider() {
    }

    public static String getPreferencesFileName() {
        return getKeyPrefix() + "_secure_prefs";
    }

    public static String getKeyPrefix() {
        return CalbenexGoApplication.getAppContext().getPackageName();
    }
}
