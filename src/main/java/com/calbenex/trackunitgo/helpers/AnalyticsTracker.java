/*
 * Static analytics front end that keeps the signed-in user in static fields and turns screen and
 * action calls into events. setUser stores a customer name and a "userId:customerId" string, and
 * setUserRole stores a role. getUserKey and setUserProperties read these fields, so setUser has to
 * run first for events to carry a user id. Screen views and ACTION events go to Amplitude, with
 * AnalyticsKey-keyed properties turned into JSON. NETWORK events and timings go to b0 with
 * string-valued maps instead. reset clears the customer and user data.
 */
package com.calbenex.trackunitgo.helpers;

import timber.log.Timber;
import com.amplitude.api.Amplitude;

import io.tpa.tpalib.b0;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {

    /**
     * Afterwards getUserKey returns null and setUserProperties does nothing; userRole keeps its
     * value.
     */
    public static void reset() {
        customerName = null;
        userData = null;
    }

    /**
     * Each key comes from its AnalyticsKey's getName(). If put throws for an entry, that entry is
     * logged and skipped, so one bad value does not drop the others.
     */
    private static JSONObject toEnumKeyJson(Map<AnalyticsKey, ?> enumKeyMap) {
        JSONObject analyticsJson = new JSONObject();

        for (Map.Entry<AnalyticsKey, ?> entry : enumKeyMap.entrySet()) {
            try {
                analyticsJson.put(entry.getKey().getName(), entry.getValue());
            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        return analyticsJson;
    }

    /**
     * Same loop as toEnumKeyJson, but for plain string keys; the user property map uses it.
     */
    private static JSONObject toJson(Map<String, ?> keyMap) {
        JSONObject analyticsJson = new JSONObject();

        for (Map.Entry<String, ?> entry : keyMap.entrySet()) {
            try {
                analyticsJson.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        return analyticsJson;
    }

    private static String customerName;
    private static String userData;
    private static String userRole;

    /**
     * Returns null until setUser supplies userData. Example: "42:7" splits into ["42","7"] and
     * gives "7_42". Data without a colon makes parts[1] throw.
     */
    private static String getUserKey() {
        if (userData != null) {
            // userData is "userId:customerId"; the key puts the customer first
            String[] parts = userData.split(":");
            return parts[1] + "_" + parts[0];
        }

        return null;
    }

    /**
     * Null input gives an empty map, so trackTiming and NETWORK events accept null properties.
     * Each value goes through String.valueOf, so a null value becomes "null".
     */
    private static HashMap<String, String> toStringMap(Map<AnalyticsKey, ?> enumKeyMap) {
        HashMap<String, String> stringMap = new HashMap<>();

        if (enumKeyMap != null) {
            for (Map.Entry<AnalyticsKey, ?> entry : enumKeyMap.entrySet()) {
                stringMap.put(entry.getKey().getName(), String.valueOf(entry.getValue()));
            }
        }

        return stringMap;
    }

    /**
     * Any exception from Amplitude is swallowed and reported as false; true means logEvent
     * returned. Null properties use the one-argument logEvent.
     */
    private static boolean sendEvent(String eventName, JSONObject eventProperties) {
        try {
            String eventPropertiesDisplay = (eventProperties != null) ? "\", eventProperties: " + eventProperties : "";
            Timber.d("Amplitude: \"" + eventName + eventPropertiesDisplay);
            if (eventProperties != null) {
                Amplitude.getInstance().logEvent(eventName, eventProperties);
            } else {
                Amplitude.getInstance().logEvent(eventName);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Screen View

    public static void trackScreen(ScreenName screen) {
        trackScreenWithProperties(screen, null);
    }

    /**
     * ScreenName.Ignored is skipped entirely. The Amplitude user id is refreshed before each
     * screen event and stays null until setUser has run. Example: a screen named "Map" is logged
     * as "Screen View: Map".
     */
    public static void trackScreenWithProperties(ScreenName screen, HashMap<AnalyticsKey, ?> properties) {
        if (screen != ScreenName.Ignored) {
            Amplitude.getInstance().setUserId(getUserKey());

            JSONObject eventProperties = null;

            if (properties != null) {
                eventProperties = toEnumKeyJson(properties);
            }

            sendEvent("Screen View: " + screen.getName(), eventProperties);
        }
    }

    // Action

    public static boolean trackEnumAction(AnalyticsEventType type, AnalyticsScreen screen, AnalyticsEvent event, HashMap<AnalyticsKey, ?> properties) {
        return trackEvent(type, screen, event.getName(), properties);
    }

    public static boolean trackEvent(AnalyticsEventType type, AnalyticsScreen screen, String event, HashMap<AnalyticsKey, ?> properties) {
        boolean didTrackEvent = false;

        // ACTION events first refresh the user id and user properties, then go to Amplitude named
        // "<screen> - <event>".
        if (type.equals(AnalyticsEventType.ACTION)) {
            setUserProperties();

            JSONObject eventProperties = null;
            if (properties != null) {
                eventProperties = toEnumKeyJson(properties);
            }

            didTrackEvent = sendEvent(screen.getName() + " - " + event, eventProperties);
        }
        else if (type.equals(AnalyticsEventType.NETWORK)) {
            HashMap<String, String> propetiesMap = toStringMap(properties);
            b0.c(screen.getName(), event, propetiesMap);
        }

        return didTrackEvent;
    }

    public static boolean trackSimpleAction(AnalyticsScreen screen, AnalyticsEvent event) {
        return trackAction(screen, event, null);
    }

    public static boolean trackAction(AnalyticsScreen screen, AnalyticsEvent event, HashMap<AnalyticsKey, ?> properties) {
        return trackEnumAction(AnalyticsEventType.ACTION, screen, event, properties);
    }

    // Network / Performance

    public static void trackTiming(AnalyticsScreen screen, String event, long time, HashMap<AnalyticsKey, ?> properties) {
        // Screen name and event are passed through b0.b, then go with the time and the
        // string-valued properties to b0.d. Null properties become an empty map.
        b0.d(b0.b(screen.getName(), event), time, toStringMap(properties));
    }

    // Client

    private static void setUserProperties() {
        // Does nothing until setUser has stored userData. The same "userId:customerId" split feeds
        // the user id and the customer id properties. The role key is added only after setUserRole
        // has given a value. A null customerName leaves that key out, because JSONObject.put with
        // a null value removes the key.
        String userKey = getUserKey();
        if (userKey != null) {
            final String[] parts = userData.split(":");

            Amplitude.getInstance().setUserId(userKey);

            JSONObject userProps = toJson(new HashMap<String, String>() {{
                put(CalbenexLabel.TU_BRANDNAME.getLabel(), "AcmeFleet");
                put(CalbenexLabel.TU_USERID.getLabel(), parts[0]);
                put(CalbenexLabel.TU_CUSTOMER.getLabel(), customerName);
                put(CalbenexLabel.TU_CUSTOMERID.getLabel(), parts[1]);

                if (userRole != null) {
                    put(CalbenexLabel.TU_USERROLE.getLabel(), userRole);
                }
            }});

            Timber.d(userProps.toString());
            Amplitude.getInstance().setUserProperties(userProps);
        }
    }

    public static void setUserRole(String newUserRole) {
        userRole = newUserRole;
    }

    /**
     * userName is only logged, not stored. newUserData must have the "userId:customerId" form so
     * that getUserKey and setUserProperties can split it.
     */
    public static void setUser(String userName, String newCustomerName, String newUserData) {
        customerName = newCustomerName;
        userData = newUserData;

        b0.a.a("Tracking", String.format("UserName: %s CompanyName: %s", userName, customerName));
    }
}
