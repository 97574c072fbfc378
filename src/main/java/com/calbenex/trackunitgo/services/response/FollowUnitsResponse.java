package com.calbenex.trackunitgo.services.response;

import java.util.List;

/**
 * Answer to a follow or unfollow: one entry per unit of the request, saying whether that unit now
 * has the requested state.
 */
public class FollowUnitsResponse {
    private List<UnitChange> list;

    public List<UnitChange> getList() {
        return list;
    }

    public static boolean validateUnitChangeSuccess(String unitId, List<UnitChange> list) {
        if (list != null) {
            for (UnitChange change : list) {
                if (unitId.equals(change.unitId)) {
                    return change.success;
                }
            }
        }
        return false;
    }

    public static class UnitChange {
        private String unitId;
        private boolean success;
    }
}
