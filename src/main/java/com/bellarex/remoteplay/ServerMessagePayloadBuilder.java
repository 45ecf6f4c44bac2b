/*
 * Builder for the server message payload that adds no setters; left unchanged, it builds a message
 * whose fields all hold defaults.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$ServerMessagePayload;

import com.google.protobuf.GeneratedMessageLite;

public final class ServerMessagePayloadBuilder extends GeneratedMessageLite.Builder<Takion$ServerMessagePayload, ServerMessagePayloadBuilder>
        implements ServerMessagePayloadOrBuilder {
  public ServerMessagePayloadBuilder() {
    super(Takion$ServerMessagePayload.DEFAULT_INSTANCE);
  }
}
