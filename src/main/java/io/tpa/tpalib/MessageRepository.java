/*
 * Looks stored messages up by id; each result converts itself to the library's base message.
 */
package io.tpa.tpalib;

import io.tpa.tpalib.protobuf.ProtobufMessages;

/**
 * Stored messages by id.
 */
public interface MessageRepository {

    interface StoredMessage {
        ProtobufMessages.BaseMessage toBaseMessage();
    }

    StoredMessage getMessage(String messageId);
}
