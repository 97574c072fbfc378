/*
 * Groups the machine fields that the fleet and assessment rows share, reached through
 * FleetMachinesQuery.MachineListItem.fragments().machineInfo(). MachineInfo carries the name,
 * brand, model, category, image link and criticality, and holds the unit and the acknowledgement
 * as nested objects.
 */
package app.api;

import com.calbenex.trackunitgo.apollo.type.AcknowledgedState;
import com.calbenex.trackunitgo.apollo.type.Criticality;

/**
 * The machine fields shared by the GraphQL queries.
 */
public class MachineData {

    public static class MachineInfo {
        private Unit unit;
        private Acknowledgement acknowledgement;
        private Criticality criticality;
        private String name;
        private String brand;
        private String model;
        private String category;
        private String linkImage;

        public Unit unit() {
            return unit;
        }

        public Acknowledgement acknowledgement() {
            return acknowledgement;
        }

        public Criticality criticality() {
            return criticality;
        }

        public String name() {
            return name;
        }

        public String brand() {
            return brand;
        }

        public String model() {
            return model;
        }

        public String category() {
            return category;
        }

        public String linkImage() {
            return linkImage;
        }
    }

    public static class Unit {
        /**
         * A primitive int, so a unit whose id was never set reads 0 rather than null.
         */
        private int id;

        public int id() {
            return id;
        }
    }

    public static class Acknowledgement {
        /**
         * Read as machineInfo.acknowledgement().state(); acknowledgement() returns null when that
         * object was never set, so the chain must check it first.
         */
        private AcknowledgedState state;

        public AcknowledgedState state() {
            return state;
        }
    }
}
