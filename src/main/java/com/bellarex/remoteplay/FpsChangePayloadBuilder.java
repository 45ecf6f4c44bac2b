/*
 * Builds Takion$FpsChangePayload messages, starting from the type's default instance. No setters
 * are declared here, so changes go only through the inherited builder methods.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$FpsChangePayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.FpsChangePayload}
 */
public final class FpsChangePayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$FpsChangePayload, FpsChangePayloadBuilder>
        implements FpsChangePayloadOrBuilder {
    public FpsChangePayloadBuilder() {
        super(Takion$FpsChangePayload.DEFAULT_INSTANCE);
    }
}
