package com.calbenex.trackunitgo.services.response;

public class GetUnitServicesResponse {

    /**
     * One planned service. service_type is CALENDAR, HOUR1, HOUR2 or KM; next_service is an ISO
     * date, whole hours or km by type; now is the current engine time in seconds (hours) or the
     * current km.
     */
    public static class UnitService {
        private String service_type;
        private boolean overdue;
        private String next_service;
        private String expected_date;
        private String now;

        public String getService_type() {
            return service_type;
        }

        public boolean getOverdue() {
            return overdue;
        }

        public String getNext_service() {
            return next_service;
        }

        public String getExpected_date() {
            return expected_date;
        }

        public String getNow() {
            return now;
        }
    }
}
