/*
 * Builds Takion$ClientInfoPayload messages from the message's default instance; it adds no
 * setters, and as a ClientInfoPayloadOrBuilder it can be passed where that interface is expected.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$ClientInfoPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Builder of Takion$ClientInfoPayload.
 */
public final class ClientInfoPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$ClientInfoPayload, ClientInfoPayloadBuilder>
        implements ClientInfoPayloadOrBuilder {
    public ClientInfoPayloadBuilder() {
        super(Takion$ClientInfoPayload.DEFAULT_INSTANCE);
    }
}
