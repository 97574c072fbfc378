package io.tpa.tpalib.protobuf;

/**
 * The messages the library exchanges with its server.
 */
public final class ProtobufMessages {

    private ProtobufMessages() {
    }

    public static final class BaseMessage {
    }
}
