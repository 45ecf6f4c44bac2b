/*
 * Builds Takion$InfoPayload messages from the type's default instance. No setters are added here,
 * so only the inherited builder methods change fields.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$InfoPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.InfoPayload}
 */
public final class InfoPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$InfoPayload, InfoPayloadBuilder>
        implements InfoPayloadOrBuilder {
    public InfoPayloadBuilder() {
        super(Takion$InfoPayload.DEFAULT_INSTANCE);
    }
}
