package com.calbenex.trackunitgo.helpers;

/**
 * Converts distances between the base unit (km, what the server and the range setting use) and
 * the user's unit. UserSession hands out one of the two instances, so callers may compare it with
 * US by identity.
 */
public enum UnitConverter {
    METRIC(1.0d, UnitOfMeasure.KILOMETERS),
    US(0.621371d, UnitOfMeasure.MILES);

    private final double perKilometer;
    private final UnitOfMeasure unit;

    UnitConverter(double perKilometer, UnitOfMeasure unit) {
        this.perKilometer = perKilometer;
        this.unit = unit;
    }

    /**
     * Base unit to the user's unit: 10 km gives 6.21 for US.
     */
    public double convertDistance(double baseDistance) {
        return baseDistance * perKilometer;
    }

    /**
     * The user's unit back to the base unit: 1500 mi gives 2414 km for US.
     */
    public double toBaseDistance(double distance) {
        return distance / perKilometer;
    }

    public UnitOfMeasure getDistanceUnit() {
        return unit;
    }
}
