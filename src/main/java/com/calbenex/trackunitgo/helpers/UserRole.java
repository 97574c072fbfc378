package com.calbenex.trackunitgo.helpers;

import java.util.Arrays;
import java.util.List;

/**
 * The roles offered by the role prompt. A prompt button's tag is the role's index in getRoles(),
 * and toString() is the label sent to analytics.
 */
public enum UserRole {
    OPERATOR("Operator"),
    MECHANIC("Mechanic"),
    SITE_MANAGER("Site Manager"),
    FLEET_MANAGER("Fleet Manager"),
    OWNER("Owner"),
    OTHER("Other");

    private final String label;

    UserRole(String label) {
        this.label = label;
    }

    public static List<UserRole> getRoles() {
        return Arrays.asList(values());
    }

    @Override
    public String toString() {
        return label;
    }
}
