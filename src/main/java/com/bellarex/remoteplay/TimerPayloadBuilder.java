/*
 * Builder for the timer payload that adds no setters; unchanged, it builds a message with default
 * fields.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$TimerPayload;

import com.google.protobuf.GeneratedMessageLite;

public final class TimerPayloadBuilder extends GeneratedMessageLite.Builder<Takion$TimerPayload, TimerPayloadBuilder>
        implements TimerPayloadOrBuilder {
  public TimerPayloadBuilder() {
    super(Takion$TimerPayload.DEFAULT_INSTANCE);
  }
}
