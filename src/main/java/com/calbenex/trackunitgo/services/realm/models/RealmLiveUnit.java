package com.calbenex.trackunitgo.services.realm.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The latest live data of a unit. The id is the unit id as a decimal string.
 */
public class RealmLiveUnit extends RealmObject {
    @PrimaryKey
    private String id;
    private Double distance;
    private String addressCity;
    private String unitState;
    private Integer heading;
    private Double latitude;
    private Double longitude;

    public String getId() {
        return id;
    }

    public Double getDistance() {
        return distance;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public String getUnitState() {
        return unitState;
    }

    public Integer getHeading() {
        return heading;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
