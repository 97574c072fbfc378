/*
 * Holds machine events as returned by the GraphQL API: an id, start time, status, criticality,
 * description and event type. UnitEventsFragment loads lists of Event and hands each to the row
 * binder.
 */
package app.resources.graphql.queries;

import com.calbenex.trackunitgo.apollo.type.Criticality;
import com.calbenex.trackunitgo.apollo.type.MachineEventType;

import java.util.Date;

/**
 * Machine events as the GraphQL API returns them.
 */
public class EventModel {

    public static class Event {
        private String eventId;
        private Date timeOn;
        private Status status;
        private Criticality criticality;
        private String description;
        private MachineEventType type;

        public String getEventId() {
            return eventId;
        }

        public Date getTimeOn() {
            return timeOn;
        }

        public Status getStatus() {
            return status;
        }

        public Criticality getCriticality() {
            return criticality;
        }

        public String getDescription() {
            return description;
        }

        public MachineEventType getType() {
            return type;
        }
    }

    public static class Status {
        /**
         * A boxed Boolean, so it can be null as well as true or false; callers must handle null
         * before unboxing it.
         */
        private Boolean dismissed;

        public Boolean getDismissed() {
            return dismissed;
        }
    }
}
