/*
 * Builder for the stream info payload that adds no setters; building it unchanged gives a message
 * with default fields only.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$StreamInfoPayload;

import com.google.protobuf.GeneratedMessageLite;

public final class StreamInfoPayloadBuilder extends GeneratedMessageLite.Builder<Takion$StreamInfoPayload, StreamInfoPayloadBuilder>
        implements StreamInfoPayloadOrBuilder {
  public StreamInfoPayloadBuilder() {
    super(Takion$StreamInfoPayload.DEFAULT_INSTANCE);
  }
}
