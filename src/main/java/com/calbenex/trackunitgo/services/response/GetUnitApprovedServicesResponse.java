package com.calbenex.trackunitgo.services.response;

public class GetUnitApprovedServicesResponse {

    /**
     * A service that was carried out: when it was approved and when it should have been (ISO
     * dates, hours or km by service type).
     */
    public static class ApprovedService {
        private boolean overdueApproval;
        private String approvedAtValue;
        private String shouldBeApprovedAt;

        public boolean isOverdueApproval() {
            return overdueApproval;
        }

        public String getApprovedAtValue() {
            return approvedAtValue;
        }

        public String getShouldBeApprovedAt() {
            return shouldBeApprovedAt;
        }
    }
}
