package com.calbenex.trackunitgo.helpers;

import androidx.annotation.StringRes;

import com.terberg.trackunitgo.R;

/**
 * A distance unit: the suffix written right after a number ("25km") and the label resource for
 * headers.
 */
public enum UnitOfMeasure {
    KILOMETERS("km", R.string.unit_of_measure_kilometers),
    MILES("mi", R.string.unit_of_measure_miles);

    private final String suffix;
    private final int label;

    UnitOfMeasure(String suffix, @StringRes int label) {
        this.suffix = suffix;
        this.label = label;
    }

    public String getSuffix() {
        return suffix;
    }

    @StringRes
    public int getLabel() {
        return label;
    }
}
