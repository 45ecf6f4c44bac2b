/*
 * Protobuf lite builder for the connection quality payload message, started from that message's
 * default instance and adding no setters of its own.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$ConnectionQualityPayload;

public final class ConnectionQualityPayloadBuilder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
                Takion$ConnectionQualityPayload, ConnectionQualityPayloadBuilder> implements
        ConnectionQualityPayloadOrBuilder {
    public ConnectionQualityPayloadBuilder() {
        super(Takion$ConnectionQualityPayload.DEFAULT_INSTANCE);
    }
}
