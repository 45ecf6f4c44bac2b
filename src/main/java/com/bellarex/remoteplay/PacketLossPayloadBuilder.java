/*
 * Builds Takion$PacketLossPayload messages, starting from the message type's default instance. No
 * setters are added here, so any field changes go through the inherited protobuf-lite builder
 * methods.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$PacketLossPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.PacketLossPayload}
 */
public final class PacketLossPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$PacketLossPayload, PacketLossPayloadBuilder>
        implements PacketLossPayloadOrBuilder {
    public PacketLossPayloadBuilder() {
        super(Takion$PacketLossPayload.DEFAULT_INSTANCE);
    }
}
