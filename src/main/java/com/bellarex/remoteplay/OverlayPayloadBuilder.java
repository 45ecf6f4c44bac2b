/*
 * Builds Takion$OverlayPayload messages, starting from the type's default instance. It declares no
 * setters, so fields change only through the inherited builder methods.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$OverlayPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.OverlayPayload}
 */
public final class OverlayPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$OverlayPayload, OverlayPayloadBuilder>
        implements OverlayPayloadOrBuilder {
    public OverlayPayloadBuilder() {
        super(Takion$OverlayPayload.DEFAULT_INSTANCE);
    }
}
