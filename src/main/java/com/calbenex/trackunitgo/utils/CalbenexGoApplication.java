package com.calbenex.trackunitgo.utils;

import android.app.Application;
import android.content.Context;

import com.amplitude.api.Amplitude;
import com.calbenex.trackunitgo.helpers.AnalyticsTracker;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.calbenex.trackunitgo.helpers.FeatureFlags;
import com.calbenex.trackunitgo.helpers.RealmProvider;
import com.calbenex.trackunitgo.helpers.SecurePreferences;
import com.calbenex.trackunitgo.helpers.UserSession;
import com.terberg.trackunitgo.R;

import io.realm.Realm;

import timber.log.Timber;

/**
 * The app process. It keeps the instance for the static accessors, plants the debug log tree and
 * starts the feature flags and the analytics client.
 */
public class CalbenexGoApplication extends Application {
    private static CalbenexGoApplication instance;

    public static CalbenexGoApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // One tree per process, even when the application is created again in the same JVM.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        FeatureFlags.init();
        startAnalytics();
    }

    /**
     * The analytics client uploads to the server named by the setting analytics.url (the system
     * property, else the string resource analytics_url).
     */
    public void startAnalytics() {
        Amplitude.getInstance().initialize(this, getString(R.string.analytics_api_key))
                .setServerUrl(System.getProperty("analytics.url", getString(R.string.analytics_url)));
    }

    /**
     * Ends the session and forgets everything downloaded for the user; the saved credentials stay.
     */
    public void clearUserData() {
        UserSession.logout();
        AnalyticsTracker.reset();
        ChatManager.getInstance().shutdown();
        try (Realm realm = RealmProvider.getRealm()) {
            realm.executeTransaction(Realm::deleteAll);
        }
    }

    /**
     * As clearUserData, and the saved credentials are removed too.
     */
    public void logout() {
        clearUserData();
        SecurePreferences.Companion.getInstance().clearCredentials();
    }
}
