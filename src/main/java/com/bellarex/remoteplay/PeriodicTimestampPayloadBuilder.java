/*
 * Builder for the periodic timestamp payload with no setters of its own; built unchanged from the
 * default instance, every field keeps its default.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$PeriodicTimestampPayload;

import com.google.protobuf.GeneratedMessageLite;

public final class PeriodicTimestampPayloadBuilder extends GeneratedMessageLite.Builder<Takion$PeriodicTimestampPayload, PeriodicTimestampPayloadBuilder>
        implements PeriodicTimestampPayloadOrBuilder {
  public PeriodicTimestampPayloadBuilder() {
    super(Takion$PeriodicTimestampPayload.DEFAULT_INSTANCE);
  }
}
