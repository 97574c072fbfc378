/*
 * Read-only model of a service-hour chat body: Payload wraps Data, which holds three run-hour
 * counters with getters only. The counters are int fields, so a counter that is never set reads as
 * 0 rather than null.
 */
package com.calbenex.trackunitgo.services.chat.models;

/**
 * A "servicehour" or "servicehour2" body: {"type": "servicehour", "created": "...",
 * "payload": {"data": {"serviceRun": 500, "currentRun": 520, "warningRun": 450}}} (run hours).
 */
public class ServiceHourMessage extends BaseMessage<ServiceHourMessage.Payload> {

    public static class Payload {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private int serviceRun;
        private int currentRun;
        private int warningRun;

        public int getServiceRun() {
            return serviceRun;
        }

        public int getCurrentRun() {
            return currentRun;
        }

        public int getWarningRun() {
            return warningRun;
        }
    }
}
