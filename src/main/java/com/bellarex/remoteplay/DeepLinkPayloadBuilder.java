/*
 * Builds Takion$DeepLinkPayload messages, starting from the type's default instance. This class
 * declares no setters of its own, so fields change only through inherited builder methods.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$DeepLinkPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.DeepLinkPayload}
 */
public final class DeepLinkPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$DeepLinkPayload, DeepLinkPayloadBuilder>
        implements DeepLinkPayloadOrBuilder {
    public DeepLinkPayloadBuilder() {
        super(Takion$DeepLinkPayload.DEFAULT_INSTANCE);
    }
}
