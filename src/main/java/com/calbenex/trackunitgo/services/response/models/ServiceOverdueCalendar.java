/*
 * Service calendar event data (type 5), nested as payload, then values, then serviceDate. The date
 * stays an unparsed string, and a missing level leaves that getter null.
 */
package com.calbenex.trackunitgo.services.response.models;

public class ServiceOverdueCalendar {
    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        private ServiceCalendarData values;

        public ServiceCalendarData getValues() {
            return values;
        }
    }

    public static class ServiceCalendarData {
        private String serviceDate;

        public String getServiceDate() {
            return serviceDate;
        }
    }
}
