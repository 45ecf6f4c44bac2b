/*
 * Builder for the resolution payload with no setters here; it starts from the default instance, so
 * only base-class methods change fields.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$ResolutionPayload;

import com.google.protobuf.GeneratedMessageLite;

public final class ResolutionPayloadBuilder extends GeneratedMessageLite.Builder<Takion$ResolutionPayload, ResolutionPayloadBuilder>
        implements ResolutionPayloadOrBuilder {
  public ResolutionPayloadBuilder() {
    super(Takion$ResolutionPayload.DEFAULT_INSTANCE);
  }
}
