/*
 * Read-only model of a service-km chat body: Payload wraps Data with three whole-kilometre
 * counters exposed through getters only. The counters are int fields, so any counter that is never
 * set reads as 0, and fractional km cannot be held.
 */
package com.calbenex.trackunitgo.services.chat.models;

/**
 * A "servicekm" body: {"type": "servicekm", "created": "...",
 * "payload": {"data": {"serviceKm": 15000, "currentKm": 15200, "warningKm": 14500}}}.
 */
public class ServiceKmMessage extends BaseMessage<ServiceKmMessage.Payload> {

    public static class Payload {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private int serviceKm;
        private int currentKm;
        private int warningKm;

        public int getServiceKm() {
            return serviceKm;
        }

        public int getCurrentKm() {
            return currentKm;
        }

        public int getWarningKm() {
            return warningKm;
        }
    }
}
