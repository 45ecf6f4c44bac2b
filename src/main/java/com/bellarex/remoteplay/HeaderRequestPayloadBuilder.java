/*
 * Builds Takion$HeaderRequestPayload messages from the message type's default instance. Because
 * this class declares no setters, fields can only be changed through the inherited protobuf-lite
 * builder methods.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$HeaderRequestPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.HeaderRequestPayload}
 */
public final class HeaderRequestPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$HeaderRequestPayload, HeaderRequestPayloadBuilder>
        implements HeaderRequestPayloadOrBuilder {
    public HeaderRequestPayloadBuilder() {
        super(Takion$HeaderRequestPayload.DEFAULT_INSTANCE);
    }
}
