package com.calbenex.trackunitgo.services.response;

public class GetFollowedUnitsResponse {

    /**
     * The follow record of one unit; a null unit id means the unit is not followed.
     */
    public static class FollowElement {
        private Integer unitId;

        public Integer getUnitId() {
            return unitId;
        }
    }
}
