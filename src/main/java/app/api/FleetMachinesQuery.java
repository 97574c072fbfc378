/*
 * Holds a fleet machine row whose shared machine fields sit under fragments. Callers reach them as
 * machine().fragments().machineInfo(), which is also how the assessment rows get theirs.
 */
package app.api;

/**
 * Result rows of the fleet machine GraphQL queries.
 */
public class FleetMachinesQuery {

    public static class MachineListItem {
        private Fragments fragments;

        public Fragments fragments() {
            return fragments;
        }

        public static class Fragments {
            private MachineData.MachineInfo machineInfo;

            public MachineData.MachineInfo machineInfo() {
                return machineInfo;
            }
        }
    }
}
