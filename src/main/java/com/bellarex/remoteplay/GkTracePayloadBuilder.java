/*
 * Builds Takion$GkTracePayload messages, starting from the type's default instance. It declares no
 * setters, so only the inherited builder methods can change the message.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$GkTracePayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.GkTracePayload}
 */
public final class GkTracePayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$GkTracePayload, GkTracePayloadBuilder>
        implements GkTracePayloadOrBuilder {
    public GkTracePayloadBuilder() {
        super(Takion$GkTracePayload.DEFAULT_INSTANCE);
    }
}
