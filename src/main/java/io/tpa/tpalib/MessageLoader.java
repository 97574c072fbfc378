/*
 * Asks the id provider for the current message id, then fetches that message from the repository
 * as a protobuf base message.
 */
package io.tpa.tpalib;

import io.tpa.tpalib.protobuf.ProtobufMessages;

final class MessageLoader {

    private MessageIdProvider idProvider;
    private MessageRepository repository;

    MessageLoader(MessageIdProvider idProvider, MessageRepository repository) {
        this.idProvider = idProvider;
        this.repository = repository;
    }

    ProtobufMessages.BaseMessage loadMessage() {
        String messageId = idProvider.getMessageId();

        // No id means nothing to load, so null is returned.
        if (messageId == null) {
            return null;
        }

        return repository.getMessage(messageId).toBaseMessage();
    }
}
