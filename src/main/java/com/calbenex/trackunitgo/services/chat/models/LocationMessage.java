package com.calbenex.trackunitgo.services.chat.models;

/**
 * A "location" body: {"location": {"lat": "55.6", "lon": "12.5", "address": "..."}}; an empty coordinate is absent.
 */
public class LocationMessage {
    private Location location;

    public Location getLocation() {
        return location;
    }

    public static class Location {
        private String lat;
        private String lon;
        private String address;

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public String getAddress() {
            return address;
        }
    }
}
