package com.calbenex.trackunitgo.helpers;

/**
 * Screens reported as "Screen View: <name>". Ignored screens report nothing.
 */
public enum ScreenName {
    Ignored("Ignored"),
    TermsAndConditions("Terms And Conditions"),
    Loading("Loading"),
    MachineHome("Machine Home");

    private final String name;

    ScreenName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
