package io.tpa.tpalib;

/**
 * Supplies the id of the message to load, or null when there is none.
 */
public interface MessageIdProvider {
    String getMessageId();
}
