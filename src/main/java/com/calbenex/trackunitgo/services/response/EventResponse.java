/*
 * Parses one event object with a custom Gson deserializer attached through @JsonAdapter. eventId
 * and type are required, and the other fields fall back to defaults. The data subtree is kept
 * twice: as raw JSON text in body, and as a model object chosen by dataClass from the type code.
 * An unknown type code leaves data null but still fills body. All fields are private with getters
 * only, so the deserializer is their only writer.
 */
package com.calbenex.trackunitgo.services.response;

import com.calbenex.trackunitgo.services.response.models.Alert;
import com.calbenex.trackunitgo.services.response.models.CanError;
import com.calbenex.trackunitgo.services.response.models.DamageReport;
import com.calbenex.trackunitgo.services.response.models.FailedPrecheck;
import com.calbenex.trackunitgo.services.response.models.ServiceOverdueCalendar;
import com.calbenex.trackunitgo.services.response.models.ServiceOverdueHour;
import com.calbenex.trackunitgo.services.response.models.ServiceOverdueKm;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * One machine event. type: 1 damage report, 2 failed pre-check, 3 service hours, 4 service hours
 * (second counter), 5 service calendar, 6 service km, 7 CAN error, 8 fluctuating CAN error,
 * 9 alert, 10 machine fault. data is read into the class of its type; body keeps data as JSON
 * text (in the chat message format the detail views read).
 */
@JsonAdapter(EventResponse.Deserializer.class)
public class EventResponse {
    private String eventId;
    private String timeOn;
    private String criticality;
    private boolean dismissed;
    private int type;
    private String description;
    private Object data;
    private String body;

    public String getEventId() {
        return eventId;
    }

    public String getTimeOn() {
        return timeOn;
    }

    public String getCriticality() {
        return criticality;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public Object getData() {
        return data;
    }

    public String getBody() {
        return body;
    }

    /**
     * Maps a type code to the class that data is parsed into. Codes 3 and 4 share the hour model,
     * and 7, 8 and 10 share CanError. Any other code, such as 0 or 11, returns null, so data stays
     * null. The method is package-private, so other classes in this package can reuse the mapping.
     */
    static Class<?> dataClass(int type) {
        switch (type) {
            case 1:
                return DamageReport.class;
            case 2:
                return FailedPrecheck.class;
            case 3:
            case 4:
                return ServiceOverdueHour.class;
            case 5:
                return ServiceOverdueCalendar.class;
            case 6:
                return ServiceOverdueKm.class;
            case 7:
            case 8:
            case 10:
                return CanError.class;
            case 9:
                return Alert.class;
            default:
                return null;
        }
    }

    static class Deserializer implements JsonDeserializer<EventResponse> {
        @Override
        public EventResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject o = json.getAsJsonObject();
            EventResponse event = new EventResponse();
            // An absent key makes get return null, and getAsString or getAsInt then throws, so an
            // event without eventId or type fails the whole parse.
            event.eventId = o.get("eventId").getAsString();
            event.timeOn = o.has("timeOn") ? o.get("timeOn").getAsString() : null;
            // An absent criticality becomes NONE, the same no-criticality value listed for unit
            // details, so readers never see null here.
            event.criticality = o.has("criticality") ? o.get("criticality").getAsString() : "NONE";
            // Short-circuit evaluation: when the key is absent, dismissed is false and
            // getAsBoolean is never called.
            event.dismissed = o.has("dismissed") && o.get("dismissed").getAsBoolean();
            event.type = o.get("type").getAsInt();
            // Both an absent key and an explicit JSON null give a null description.
            event.description = o.has("description") && !o.get("description").isJsonNull() ? o.get("description").getAsString() : null;
            JsonElement data = o.get("data");
            Class<?> dataClass = dataClass(event.type);
            // When data is absent or JSON null, both body and data stay null, whatever the type
            // code.
            if (data != null && !data.isJsonNull()) {
                // A fresh Gson re-serializes the subtree, for example {"title":"Dent"} for type 1.
                // This does not depend on dataClass, so unknown types still carry their content as
                // text.
                event.body = new Gson().toJson(data);
                // context.deserialize reuses the caller's Gson configuration for the chosen class.
                event.data = dataClass != null ? context.deserialize(data, dataClass) : null;
            }
            return event;
        }
    }
}
