/*
 * Builds Takion$EventCode messages from the type's default instance. It adds no setters, leaving
 * only the inherited builder methods to change fields.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$EventCode;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.EventCode}
 */
public final class EventCodeBuilder extends
        GeneratedMessageLite.Builder<
                Takion$EventCode, EventCodeBuilder>
        implements EventCodeOrBuilder {
    public EventCodeBuilder() {
        super(Takion$EventCode.DEFAULT_INSTANCE);
    }
}
