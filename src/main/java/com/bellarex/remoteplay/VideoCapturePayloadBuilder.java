/*
 * Builder for the video capture payload with no setters of its own; it starts from the default
 * instance, so only base-class methods change fields.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$VideoCapturePayload;

import com.google.protobuf.GeneratedMessageLite;

public final class VideoCapturePayloadBuilder extends GeneratedMessageLite.Builder<Takion$VideoCapturePayload, VideoCapturePayloadBuilder>
        implements VideoCapturePayloadOrBuilder {
  public VideoCapturePayloadBuilder() {
    super(Takion$VideoCapturePayload.DEFAULT_INSTANCE);
  }
}
