/*
 * Builds Takion$LogPayload messages, starting from the default instance. Only the inherited
 * builder methods are available, since this class declares no setters.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$LogPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.LogPayload}
 */
public final class LogPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$LogPayload, LogPayloadBuilder>
        implements LogPayloadOrBuilder {
    public LogPayloadBuilder() {
        super(Takion$LogPayload.DEFAULT_INSTANCE);
    }
}
