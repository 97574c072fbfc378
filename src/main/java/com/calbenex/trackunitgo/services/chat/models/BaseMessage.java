package com.calbenex.trackunitgo.services.chat.models;

import com.twilio.chat.Message;

/**
 * A chat message body read as JSON: {"type": "...", "created": "...", "payload": {...}}. The type tells how the
 * message is shown; a body without one is plain text. T is the payload of the typed messages that carry one.
 */
public class BaseMessage<T> {
    private String type = "text";
    private String created;
    private T payload;
    /** The chat message the body came from; transient, so Gson leaves it alone. */
    private transient Message message;

    public BaseMessage() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreated() {
        return created;
    }

    public T getPayload() {
        return payload;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
