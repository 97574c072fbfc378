/*
 * Container for the Score row model of the attention list. A Score comes either from parsed JSON
 * through the no-argument constructor or from the four-argument constructor. After that, only
 * itemType and the two markers can change.
 */
package com.calbenex.trackunitgo.services.response;

public class EventScoreResponse {

    /**
     * A row of the attention list. itemType: 0 = header, 1 = machine row, 2 = passed through.
     * acknowledgeState: 1 = by me, 2 = by someone else, 0 = not acknowledged.
     */
    public static class Score {
        private int itemType;
        private int score;
        private String criticality;
        private int unitId;
        private int acknowledgeState;
        /**
         * Neither constructor sets the two markers, so both start false and change only through
         * their setters.
         */
        private boolean markNew;
        private boolean markUpper;

        public Score() {
        }

        /**
         * Leaves itemType at 0, the header value, so a row built this way counts as a header until
         * setItemType is called.
         */
        public Score(int score, String criticality, int unitId, int acknowledgeState) {
            this.score = score;
            this.criticality = criticality;
            this.unitId = unitId;
            this.acknowledgeState = acknowledgeState;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public int getScore() {
            return score;
        }

        public String getCriticality() {
            return criticality;
        }

        public int getUnitId() {
            return unitId;
        }

        public int getAcknowledgeState() {
            return acknowledgeState;
        }

        public boolean isMarkedNew() {
            return markNew;
        }

        public void setMarkNew(boolean markNew) {
            this.markNew = markNew;
        }

        public boolean isMarkedUpper() {
            return markUpper;
        }

        public void setMarkUpper(boolean markUpper) {
            this.markUpper = markUpper;
        }
    }
}
