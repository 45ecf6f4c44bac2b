/*
 * Protobuf lite builder for the client metric payload message, seeded with that message's default
 * instance and adding no setters of its own.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$ClientMetricPayload;

public final class ClientMetricPayloadBuilder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
                Takion$ClientMetricPayload, ClientMetricPayloadBuilder> implements
        ClientMetricPayloadOrBuilder {
    public ClientMetricPayloadBuilder() {
        super(Takion$ClientMetricPayload.DEFAULT_INSTANCE);
    }
}
