package com.calbenex.trackunitgo.helpers;

/**
 * The fleet the lists load, which is the signed-in user's fleet.
 */
public final class FleetIdProvider {

    private FleetIdProvider() {
    }

    public static String getFleetId() {
        return UserSession.getFleetId();
    }
}
