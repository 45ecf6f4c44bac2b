/*
 * Builds Takion$GenericDataPayload messages, starting from the message type's default instance.
 * This class declares no setters, so fields change only through the inherited protobuf-lite
 * builder methods.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$GenericDataPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.GenericDataPayload}
 */
public final class GenericDataPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$GenericDataPayload, GenericDataPayloadBuilder>
        implements GenericDataPayloadOrBuilder {
    public GenericDataPayloadBuilder() {
        super(Takion$GenericDataPayload.DEFAULT_INSTANCE);
    }
}
