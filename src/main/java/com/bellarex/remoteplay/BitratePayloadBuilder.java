/*
 * Builds Takion$BitratePayload messages from the message's default instance; it adds no setters,
 * and as a BitratePayloadOrBuilder it can be passed where that interface is expected.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$BitratePayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Builder of Takion$BitratePayload.
 */
public final class BitratePayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$BitratePayload, BitratePayloadBuilder>
        implements BitratePayloadOrBuilder {
    public BitratePayloadBuilder() {
        super(Takion$BitratePayload.DEFAULT_INSTANCE);
    }
}
