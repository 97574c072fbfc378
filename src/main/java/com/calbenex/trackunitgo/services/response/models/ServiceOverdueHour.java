/*
 * Overdue service-hour data for event types 3 and 4, nested as payload.values, for example
 * serviceRun 500 and currentRun 520. Both are int, so an absent value reads 0, and no warning
 * level is parsed.
 */
package com.calbenex.trackunitgo.services.response.models;

public class ServiceOverdueHour {
    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        private ServiceHourData values;

        public ServiceHourData getValues() {
            return values;
        }
    }

    public static class ServiceHourData {
        private int serviceRun;
        private int currentRun;

        public int getServiceRun() {
            return serviceRun;
        }

        public int getCurrentRun() {
            return currentRun;
        }
    }
}
