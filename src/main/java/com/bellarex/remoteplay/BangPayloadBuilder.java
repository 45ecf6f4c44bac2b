/*
 * Builds Takion$BangPayload messages by starting from the message's shared default instance; it
 * adds no setters of its own.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$BangPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Builder of Takion$BangPayload.
 */
public final class BangPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$BangPayload, BangPayloadBuilder> {
    public BangPayloadBuilder() {
        super(Takion$BangPayload.DEFAULT_INSTANCE);
    }
}
