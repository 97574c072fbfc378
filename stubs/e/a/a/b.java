// Stands in for the analytics SDK client (Amplitude) that the app calls by its minified name
// e.a.a.b. There is no analytics service here: the client records the events, the user id and the
// user properties it is given, and logs them. Tests read them through events(), userId(),
// userProperties() and clear them with clear().
package e.a.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class b {

    /**
     * One logged event, with the user id it was logged for. properties is null for a plain event.
     */
    public static final class Event {
        public final String name;
        public final JSONObject properties;
        public final String userId;

        Event(String name, JSONObject properties, String userId) {
            this.name = name;
            this.properties = properties;
            this.userId = userId;
        }
    }

    private static final b instance = new b();

    private final List<Event> events = new ArrayList<>();
    private String userId;
    private JSONObject userProperties = new JSONObject();

    /**
     * getInstance()
     */
    public static b a() {
        return instance;
    }

    /**
     * logEvent(String, JSONObject)
     */
    public synchronized void E(String eventName, JSONObject eventProperties) {
        events.add(new Event(eventName, eventProperties, userId));
        Timber.d("Analytics event %s %s (user %s)", eventName, eventProperties, userId);
    }

    /**
     * logEvent(String)
     */
    public void D(String eventName) {
        E(eventName, null);
    }

    /**
     * setUserId(String); null clears it.
     */
    public synchronized void b0(String newUserId) {
        userId = newUserId;
        Timber.d("Analytics user %s", newUserId);
    }

    /**
     * setUserProperties(JSONObject): the given properties are merged into the current ones.
     */
    public synchronized void d0(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                userProperties.put(key, properties.get(key));
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        Timber.d("Analytics user properties %s", userProperties);
    }

    public static List<Event> events() {
        synchronized (instance) {
            return new ArrayList<>(instance.events);
        }
    }

    public static String userId() {
        synchronized (instance) {
            return instance.userId;
        }
    }

    public static JSONObject userProperties() {
        synchronized (instance) {
            return instance.userProperties;
        }
    }

    public static void clear() {
        synchronized (instance) {
            instance.events.clear();
            instance.userId = null;
            instance.userProperties = new JSONObject();
        }
    }
}
