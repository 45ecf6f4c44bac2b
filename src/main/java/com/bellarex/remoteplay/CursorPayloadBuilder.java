/*
 * Builds Takion$CursorPayload messages from the type's default instance. It declares no field
 * setters, so only the inherited builder methods change the message.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$CursorPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.CursorPayload}
 */
public final class CursorPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$CursorPayload, CursorPayloadBuilder>
        implements CursorPayloadOrBuilder {
    public CursorPayloadBuilder() {
        super(Takion$CursorPayload.DEFAULT_INSTANCE);
    }
}
