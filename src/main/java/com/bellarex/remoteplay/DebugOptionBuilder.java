/*
 * Builds Takion$DebugOption messages, starting from its default instance. Only the inherited
 * builder methods are available, because this class declares no setters.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$DebugOption;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.DebugOption}
 */
public final class DebugOptionBuilder extends
        GeneratedMessageLite.Builder<
                Takion$DebugOption, DebugOptionBuilder>
        implements DebugOptionOrBuilder {
    public DebugOptionBuilder() {
        super(Takion$DebugOption.DEFAULT_INSTANCE);
    }
}
