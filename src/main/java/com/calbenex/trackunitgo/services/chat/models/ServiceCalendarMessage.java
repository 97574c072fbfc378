/*
 * Read-only model of a service calendar chat body: Payload wraps Data, which holds the service
 * date exactly as the JSON text gives it, with no parsing into a date type.
 */
package com.calbenex.trackunitgo.services.chat.models;

/**
 * A "servicecalender" body: {"type": "servicecalender", "created": "...",
 * "payload": {"data": {"serviceDate": "2020-01-31T10:00:00Z"}}}.
 */
public class ServiceCalendarMessage extends BaseMessage<ServiceCalendarMessage.Payload> {

    public static class Payload {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private String serviceDate;

        public String getServiceDate() {
            return serviceDate;
        }
    }
}
