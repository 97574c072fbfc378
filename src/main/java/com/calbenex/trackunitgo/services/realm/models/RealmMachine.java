/*
 * Realm-stored machine record holding its identity numbers, naming, category, image link, serial
 * data and production date. It has no setters, so rows get their values from Realm or from parsing
 * JSON with the same field names.
 */
package com.calbenex.trackunitgo.services.realm.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A machine of the fleet, one row per unit. Also sent between screens as JSON, so it keeps plain fields.
 */
public class RealmMachine extends RealmObject {
    /**
     * As the Realm primary key, each unit id has at most one row, and a second row with the same
     * id cannot be added beside it.
     */
    @PrimaryKey
    private int unitId;
    private int machineId;
    private String name;
    private String brand;
    private String model;
    private String category;
    private String linkImage;
    private String unitSerialNumber;
    private String vin;
    private Date productionDate;

    public int getUnitId() {
        return unitId;
    }

    public int getMachineId() {
        return machineId;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getCategory() {
        return category;
    }

    public String getLinkImage() {
        return linkImage;
    }

    public Date getProductionDate() {
        return productionDate;
    }
}
