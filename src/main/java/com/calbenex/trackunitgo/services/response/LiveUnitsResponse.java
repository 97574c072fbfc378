/*
 * Parsed live state of units: each LiveUnit nests a Location with the coordinates next to the city
 * and state text, all read-only.
 */
package com.calbenex.trackunitgo.services.response;

public class LiveUnitsResponse {

    /**
     * The live state of one unit: position, city and state (MOVING, RUNNING, INACTIVE, GPS_FIX_OLD).
     */
    public static class LiveUnit {
        /**
         * Null when the JSON omits location. The coordinates inside are primitives, so an omitted
         * coordinate reads 0.0, not null.
         */
        private Location location;
        private String addressCity;
        private String unitState;

        public Location getLocation() {
            return location;
        }

        public String getAddressCity() {
            return addressCity;
        }

        public String getUnitState() {
            return unitState;
        }
    }

    public static class Location {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
