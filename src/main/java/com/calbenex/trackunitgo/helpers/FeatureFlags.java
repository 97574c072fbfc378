/*
 * Reads feature flags from a LaunchDarkly client kept in static state, and falls back to defaults
 * while that client has not been created. init must run first: it builds the client with an
 * anonymous user, and identifyUser later swaps in a user that carries customer and app attributes.
 * The flag keys are kept as string constants in the nested class.
 */
package com.calbenex.trackunitgo.helpers;

import com.launchdarkly.android.LDClient;
import com.launchdarkly.android.LDConfig;
import com.launchdarkly.android.LDUser;
import com.calbenex.trackunitgo.services.realm.models.RealmUser;
import com.calbenex.trackunitgo.utils.CalbenexGoApplication;

public class FeatureFlags {

    public static class FeatureFlagKeys {
        public static String httpRequestLogging = "http-request-logging";
        public static String eventLogChatOverall = "event-log-chat-overall";
        public static String createDamageReport = "create-damage-report";
        public static String acknowledge = "acknowledge";
        public static String insightsV1 = "insights-v1";
        public static String advancedSensorInsightsV1 = "advanced-sensor-insights-v1";
        public static String machineLogV2 = "machine-log-v2";
        public static String rentalStatusV1 = "rental-status-v1";
        public static String dismissV2 = "dismiss-v2";
        public static String editIssueV1 = "edit-issue-v1";
        public static String machineUtilizationV1 = "machine-utilization-v1";
        public static String blacklistedV1 = "blacklisted-v1";
        public static String displayRoleDialogV1 = "display_role_dialog_v1";
    }

    /**
     * Holds the last user built by init or identifyUser; init overwrites it with the anonymous
     * user.
     */
    private static LDUser currentUser;
    /**
     * Stays null until init runs, and until then every flag getter returns its fallback.
     */
    private static LDClient client;

    public static boolean getBoolean(String key) {
        return getBooleanFlag(key, false);
    }

    public static boolean getBooleanFlag(String key, boolean defaultReturn) {
        if (client != null) {
            return client.boolVariation(key, defaultReturn);
        }
        return defaultReturn;
    }

    /**
     * Returns -1 both when the client is missing and when the client itself falls back, so callers
     * cannot tell the two cases apart.
     */
    public static int getIntFlag(String key) {
        if (client != null) {
            return client.intVariation(key, -1);
        }
        return -1;
    }

    public static void init() {
        LDConfig config = new LDConfig.Builder()
                .setMobileKey("YOUR_LAUNCHDARKLY_MOBILE_KEY")
                .build();

        currentUser = new LDUser.Builder("UNKNOWN")
                .anonymous(true)
                .build();

        // The last argument is the number of seconds init waits for flag values before returning.
        client = LDClient.init(CalbenexGoApplication.getInstance(), config, currentUser, 5);
    }

    public static void identifyUser(RealmUser user) {
        currentUser = new LDUser.Builder(user.getRealId())
                .custom("customerId", user.getCustomerId())
                .custom("userId", user.getUserId())
                .custom("apiVersion", "1.0.0")
                .custom("appVersion", "3.3.11.10317")
                .custom("appPlatform", "android")
                .custom("appBrandname", "ExampleBrand")
                .build();

        // If this runs before init, the user is only stored, and the later init replaces it with
        // the anonymous user, so the identification is lost.
        if (client != null) {
            client.identify(currentUser);
        }
    }
}
