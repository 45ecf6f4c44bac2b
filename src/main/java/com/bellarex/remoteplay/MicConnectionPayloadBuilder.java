/*
 * Builds Takion$MicConnectionPayload messages, starting from the message type's default instance.
 * This class declares no setters, so fields change only through the inherited protobuf-lite
 * builder methods.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$MicConnectionPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.MicConnectionPayload}
 */
public final class MicConnectionPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$MicConnectionPayload, MicConnectionPayloadBuilder>
        implements MicConnectionPayloadOrBuilder {
    public MicConnectionPayloadBuilder() {
        super(Takion$MicConnectionPayload.DEFAULT_INSTANCE);
    }
}
