package com.calbenex.trackunitgo.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbenex.trackunitgo.utils.CalbenexGoApplication;

/**
 * Small settings kept across sessions: the nearby range and which prompts were shown.
 */
public final class PromptPrefs {
    private static final String PREFERENCES = "prompt_prefs";
    private static final String NEARBY_RANGE = "nearby_range";
    private static final int DEFAULT_NEARBY_RANGE = 50;

    private PromptPrefs() {
    }

    private static SharedPreferences preferences() {
        return CalbenexGoApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The range in the base distance unit (km); 50 until one is set.
     */
    public static int getNearbyRange() {
        return preferences().getInt(NEARBY_RANGE, DEFAULT_NEARBY_RANGE);
    }

    public static void setNearbyRange(int range) {
        preferences().edit().putInt(NEARBY_RANGE, range).apply();
    }

    public static boolean hasShownPrompt(String key) {
        return preferences().getBoolean(key, false);
    }

    public static void setPromptShown(String key) {
        preferences().edit().putBoolean(key, true).apply();
    }
}
