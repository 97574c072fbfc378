package com.calbenex.trackunitgo.services.response;

/**
 * Details of one unit. unitType is MACHINE or VEHICLE; totalUsage and usageToday are engine
 * seconds for a machine and km for a vehicle; efficiency is a percentage; criticality is CRITICAL,
 * MEDIUM, LOW or NONE.
 */
public class GetUnitResponse {
    private String unitType;
    private double totalUsage;
    private double usageToday;
    private int efficiency;
    private String criticality;

    public String getUnitType() {
        return unitType;
    }

    public double getTotalUsage() {
        return totalUsage;
    }

    public double getUsageToday() {
        return usageToday;
    }

    public int getEfficiency() {
        return efficiency;
    }

    public String getCriticality() {
        return criticality;
    }
}
