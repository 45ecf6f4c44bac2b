/*
 * Builds Takion$LogMessage messages from the type's default instance. It declares no setters, so
 * fields change only through inherited builder methods.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$LogMessage;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.LogMessage}
 */
public final class LogMessageBuilder extends
        GeneratedMessageLite.Builder<
                Takion$LogMessage, LogMessageBuilder>
        implements LogMessageOrBuilder {
    public LogMessageBuilder() {
        super(Takion$LogMessage.DEFAULT_INSTANCE);
    }
}
