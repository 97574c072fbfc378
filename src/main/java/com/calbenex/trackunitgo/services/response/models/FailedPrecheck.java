/*
 * Failed pre-check event data (type 2). precheck gives how many items failed out of how many were
 * checked, for example 2 of 10; both counts read 0 when absent.
 */
package com.calbenex.trackunitgo.services.response.models;

public class FailedPrecheck {
    private Precheck precheck;

    public Precheck getPrecheck() {
        return precheck;
    }

    public static class Precheck {
        private int failedAmount;
        private int precheckItemsAmount;

        public int getFailedAmount() {
            return failedAmount;
        }

        public int getPrecheckItemsAmount() {
            return precheckItemsAmount;
        }
    }
}
