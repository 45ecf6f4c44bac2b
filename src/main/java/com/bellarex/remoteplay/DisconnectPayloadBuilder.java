/*
 * Builds Takion$DisconnectPayload messages; withReason is the one added setter and returns this,
 * so calls can be chained.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$DisconnectPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.DisconnectPayload}
 */
public final class DisconnectPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$DisconnectPayload, DisconnectPayloadBuilder>
        implements DisconnectPayloadOrBuilder {
    public DisconnectPayloadBuilder() {
        super(Takion$DisconnectPayload.DEFAULT_INSTANCE);
    }


    public DisconnectPayloadBuilder withReason(String val) {
        // Gives the builder its own mutable instance first, so messages already built from it keep
        // their old reason.
        copyOnWrite();
        instance.setReason(val);
        return this;
    }
}
