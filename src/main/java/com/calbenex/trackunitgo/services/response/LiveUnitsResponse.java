package com.calbenex.trackunitgo.services.response;

public class LiveUnitsResponse {

    /**
     * The live state of one unit: id (the unit id as a string), position, city, state (MOVING,
     * RUNNING, INACTIVE, GPS_FIX_OLD), heading in degrees and the time of the last report (ISO).
     */
    public static class LiveUnit {
        private String id;
        private Location location;
        private String addressCity;
        private String unitState;
        private Integer heading;
        private String lastUpdated;

        public String getId() {
            return id;
        }

        public Location getLocation() {
            return location;
        }

        public String getAddressCity() {
            return addressCity;
        }

        public String getUnitState() {
            return unitState;
        }

        public Integer getHeading() {
            return heading;
        }

        public String getLastUpdated() {
            return lastUpdated;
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
