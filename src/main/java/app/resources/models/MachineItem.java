/*
 * Describes a machine near the user, with its distance, city and unit state at the top and its
 * details nested under asset, machine and details. Callers reach a field such as the name through
 * getAsset().getMachine().getDetails().getName(). Each step returns null if that object was never
 * set.
 */
package app.resources.models;

/**
 * A machine near the user: the asset with its machine details, and its live data.
 */
public class MachineItem {
    private Asset asset;
    /**
     * Boxed, so a machine without a known distance reads null, not 0.
     */
    private Double distance;
    private String addressCity;
    private String unitState;

    public Asset getAsset() {
        return asset;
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

    public static class Asset {
        private Machine machine;

        public Machine getMachine() {
            return machine;
        }
    }

    public static class Machine {
        private Details details;

        public Details getDetails() {
            return details;
        }
    }

    public static class Details {
        /**
         * Primitive ints, so an id that was never set reads 0 rather than null.
         */
        private int id;
        private int machineId;
        private String name;
        private String brand;
        private String model;
        private String category;
        private String linkImage;

        public int getId() {
            return id;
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
    }
}
