/*
 * Overdue service-km data for event type 6, nested as payload.values. The counters are double, so
 * fractional km such as 15200.5 survive parsing, and an absent value reads 0.0.
 */
package com.calbenex.trackunitgo.services.response.models;

public class ServiceOverdueKm {
    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        private ServiceKmData values;

        public ServiceKmData getValues() {
            return values;
        }
    }

    public static class ServiceKmData {
        private double currentKm;
        private double serviceKm;

        public double getCurrentKm() {
            return currentKm;
        }

        public double getServiceKm() {
            return serviceKm;
        }
    }
}
