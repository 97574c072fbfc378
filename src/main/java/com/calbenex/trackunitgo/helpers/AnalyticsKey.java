package com.calbenex.trackunitgo.helpers;

/**
 * Event property keys. Names must be unique, because the JSON sent uses getName() as the key.
 * TU_USERROLE has the same name as the user property CalbenexLabel.TU_USERROLE.
 */
public enum AnalyticsKey {
    TU_DATA_LOADED_TYPE("[TU] Data Loaded Type"),
    TU_DATA_LOADED_VALUE("[TU] Data Loaded Value"),
    TU_NEARBY_RANGE("[TU] Nearby Range"),
    TU_ATTENTION_STATE("[TU] Attention State"),
    TU_ACKNOWLEDGE_STATE("[TU] Acknowledge State"),
    TU_UNITID("[TU] UnitId"),
    TU_MACHINEID("[TU] MachineId"),
    TU_USERROLE(CalbenexLabel.TU_USERROLE.getLabel());

    private final String name;

    AnalyticsKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
