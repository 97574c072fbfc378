package com.calbenex.trackunitgo.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbenex.trackunitgo.services.realm.models.RealmUser;
import com.calbenex.trackunitgo.services.response.LoginResponse;
import com.calbenex.trackunitgo.utils.CalbenexGoApplication;

import io.realm.Realm;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in user's session. It is kept in shared preferences, so a restarted process still
 * has it; the user row (realId, customerId, userId) is kept in Realm.
 */
public final class UserSession {
    private static final String PREFERENCES = "user_session";
    private static final String TOKEN = "token";
    private static final String ACCOUNT_ID = "accountId";
    private static final String CUSTOMER_ID = "customerId";
    private static final String FLEET_ID = "fleetId";
    private static final String NAME = "name";

    /**
     * Countries whose road distances are in miles.
     */
    private static final List<String> MILE_COUNTRIES = Arrays.asList("US", "GB", "LR", "MM");

    private static final UserSession instance = new UserSession();

    private UserSession() {
    }

    public static UserSession getInstance() {
        return instance;
    }

    private static SharedPreferences preferences() {
        return CalbenexGoApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the token, ids and name, and replaces the stored user row, whose data is then not yet
     * downloaded.
     */
    public static void startSession(LoginResponse response) {
        preferences().edit()
                .putString(TOKEN, response.getToken())
                .putString(ACCOUNT_ID, response.getAccountId())
                .putString(CUSTOMER_ID, response.getCustomerId())
                .putString(FLEET_ID, response.getFleetId())
                .putString(NAME, response.getName())
                .apply();

        RealmUser user = new RealmUser(response.getAccountId(), response.getCustomerId(), response.getUserId());
        try (Realm realm = RealmProvider.getRealm()) {
            realm.executeTransaction(r -> {
                r.delete(RealmUser.class);
                r.insert(user);
            });
        }

        AnalyticsTracker.setUser(response.getName(), response.getCustomerName(), response.getUserId() + ":" + response.getCustomerId());
        FeatureFlags.identifyUser(user);
    }

    public static void logout() {
        preferences().edit().clear().apply();
    }

    public static String getToken() {
        return preferences().getString(TOKEN, null);
    }

    /**
     * Logged in once the session has a token and the user's data has been downloaded.
     */
    public static boolean isLoggedIn() {
        RealmUser user = getCurrentUser();
        return getToken() != null && user != null && user.getDidDownloadData();
    }

    /**
     * An unmanaged copy of the stored user, or null.
     */
    public static RealmUser getCurrentUser() {
        try (Realm realm = RealmProvider.getRealm()) {
            RealmUser user = realm.where(RealmUser.class).findFirst();
            return user != null ? realm.copyFromRealm(user) : null;
        }
    }

    public static String getAccountId() {
        return preferences().getString(ACCOUNT_ID, null);
    }

    public static String getFleetId() {
        return preferences().getString(FLEET_ID, null);
    }

    public static String getName() {
        return preferences().getString(NAME, null);
    }

    /**
     * The chat service is asked for a chat token with the API token.
     */
    public static String getChatToken() {
        return getToken();
    }

    public static String getChatIdentity() {
        return getName();
    }

    /**
     * Miles where the device's country measures road distance in miles, else kilometres.
     */
    public static UnitConverter getUnitConverter() {
        return MILE_COUNTRIES.contains(Locale.getDefault().getCountry()) ? UnitConverter.US : UnitConverter.METRIC;
    }
}
