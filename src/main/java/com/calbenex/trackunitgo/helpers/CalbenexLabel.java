/*
 * Defines five fixed text labels, each starting with "[TU]", paired with enum constants; callers
 * read the text through getLabel.
 */
package com.calbenex.trackunitgo.helpers;

public enum CalbenexLabel {
    TU_BRANDNAME("[TU] Brandname"),
    TU_USERID("[TU] UserId"),
    TU_CUSTOMERID("[TU] CustomerId"),
    TU_CUSTOMER("[TU] Customer"),
    TU_USERROLE("[TU] User Role");

    private final String label;

    CalbenexLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }
}
