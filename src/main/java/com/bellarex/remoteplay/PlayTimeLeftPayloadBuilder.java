/*
 * Builder for the play-time-left payload that adds no setters; building it unchanged gives a
 * message with only default fields.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$PlayTimeLeftPayload;

import com.google.protobuf.GeneratedMessageLite;

public final class PlayTimeLeftPayloadBuilder extends GeneratedMessageLite.Builder<Takion$PlayTimeLeftPayload, PlayTimeLeftPayloadBuilder>
        implements PlayTimeLeftPayloadOrBuilder {
  public PlayTimeLeftPayloadBuilder() {
    super(Takion$PlayTimeLeftPayload.DEFAULT_INSTANCE);
  }
}
