/*
 * Builds Takion$MicInfoPayload messages from the type's default instance. No setters are declared
 * here, so only the inherited builder methods can change the message.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$MicInfoPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.MicInfoPayload}
 */
public final class MicInfoPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$MicInfoPayload, MicInfoPayloadBuilder>
        implements MicInfoPayloadOrBuilder {
    public MicInfoPayloadBuilder() {
        super(Takion$MicInfoPayload.DEFAULT_INSTANCE);
    }
}
