package app.api;

/**
 * Result rows of the "machines that need attention" GraphQL query.
 */
public class AssessmentsQuery {

    /**
     * One machine that needs attention, with its assessment.
     */
    public static class Item {
        private Data data;
        private FleetMachinesQuery.MachineListItem machine;

        public Data data() {
            return data;
        }

        public FleetMachinesQuery.MachineListItem machine() {
            return machine;
        }
    }

    public static class Data {
        private app.api.model.Assessment assessment;

        public app.api.model.Assessment assessment() {
            return assessment;
        }
    }
}
