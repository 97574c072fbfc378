// Stands in for the TPA SDK's static reporting facade, which the app calls by its minified name
// io.tpa.tpalib.b0. There is no TPA server here: network events, timings and log lines are
// recorded and logged. Tests read them through records() and clear them with clear().
package io.tpa.tpalib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public final class b0 {

    /**
     * One report. kind is "event", "timing" or "log"; time is the timing in ms (0 otherwise); for a
     * log line category is the tag and name the message.
     */
    public static final class Record {
        public final String kind;
        public final String category;
        public final String name;
        public final long time;
        public final Map<String, String> properties;

        Record(String kind, String category, String name, long time, Map<String, String> properties) {
            this.kind = kind;
            this.category = category;
            this.name = name;
            this.time = time;
            this.properties = properties;
        }
    }

    /**
     * A started timing, reported by d(...).
     */
    public static final class TimingEvent {
        final String category;
        final String name;

        TimingEvent(String category, String name) {
            this.category = category;
            this.name = name;
        }
    }

    private static final List<Record> records = new ArrayList<>();

    private b0() {
    }

    /**
     * Logging.
     */
    public static final class a {
        private a() {
        }

        public static void a(String tag, String message) {
            record(new Record("log", tag, message, 0, new HashMap<>()));
        }
    }

    /**
     * Tracks a network event.
     */
    public static void c(String category, String name, HashMap<String, String> properties) {
        record(new Record("event", category, name, 0, new HashMap<>(properties)));
    }

    /**
     * Creates a timing event.
     */
    public static TimingEvent b(String category, String name) {
        return new TimingEvent(category, name);
    }

    /**
     * Reports a timing event with its time in ms.
     */
    public static void d(TimingEvent event, long time, HashMap<String, String> properties) {
        record(new Record("timing", event.category, event.name, time, new HashMap<>(properties)));
    }

    private static void record(Record record) {
        synchronized (records) {
            records.add(record);
        }
        Timber.d("TPA %s %s: %s %s %s", record.kind, record.category, record.name, record.time, record.properties);
    }

    public static List<Record> records() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    public static void clear() {
        synchronized (records) {
            records.clear();
        }
    }
}
