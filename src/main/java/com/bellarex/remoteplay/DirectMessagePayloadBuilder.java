/*
 * Builds Takion$DirectMessagePayload messages from the type's default instance. Since no setters
 * are declared here, the message can only be changed through the inherited protobuf-lite builder
 * methods.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$DirectMessagePayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.DirectMessagePayload}
 */
public final class DirectMessagePayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$DirectMessagePayload, DirectMessagePayloadBuilder>
        implements DirectMessagePayloadOrBuilder {
    public DirectMessagePayloadBuilder() {
        super(Takion$DirectMessagePayload.DEFAULT_INSTANCE);
    }
}
