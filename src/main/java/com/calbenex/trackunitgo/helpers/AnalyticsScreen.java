package com.calbenex.trackunitgo.helpers;

/**
 * The screen an action happens on. getName() prefixes the action name and is the TPA category.
 */
public enum AnalyticsScreen {
    FleetHome("Fleet Home"),
    FleetHomeAttentionPane("Fleet Home - Attention"),
    FleetHomeNearbyPane("Fleet Home - Nearby"),
    FleetHomeFollowingPane("Fleet Home - Following"),
    Messages("Messages"),
    Chat("Chat"),
    MachineHome("Machine Home"),
    SearchResults("Search Results");

    private final String name;

    AnalyticsScreen(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
