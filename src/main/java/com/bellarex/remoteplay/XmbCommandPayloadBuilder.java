/*
 * Builder for the XMB command payload that adds no setters; building it unchanged yields a message
 * holding only default values.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$XmbCommandPayload;

import com.google.protobuf.GeneratedMessageLite;

public final class XmbCommandPayloadBuilder extends GeneratedMessageLite.Builder<Takion$XmbCommandPayload, XmbCommandPayloadBuilder>
        implements XmbCommandPayloadOrBuilder {
  public XmbCommandPayloadBuilder() {
    super(Takion$XmbCommandPayload.DEFAULT_INSTANCE);
  }
}
