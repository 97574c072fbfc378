package com.calbenex.trackunitgo.helpers;

/**
 * The actions sent to analytics. getName() is the part after the screen name in
 * "<screen> - <event>".
 */
public enum AnalyticsEvent {
    DataLoaded("Data Loaded"),
    MachineClicked("Machine Clicked"),
    FleetHomeNearbyRangeChanged("Nearby Range Changed"),
    ChatClicked("Chat Clicked"),
    ChatNewMessageClicked("New Message Clicked"),
    MachineHomeToggleFavoriteClicked("Toggle Favorite Clicked"),
    MachineHomeEventsClicked("Events Clicked"),
    MachineHomeLiveClicked("Live Clicked"),
    MachineHomeHistoryClicked("History Clicked"),
    UserRoleSet("User Role Set");

    private final String name;

    AnalyticsEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
