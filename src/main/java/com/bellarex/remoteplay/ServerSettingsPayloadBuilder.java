/*
 * Builder for the server settings payload with no setters of its own; it starts from the default
 * instance, so base-class methods make any changes.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$ServerSettingsPayload;

import com.google.protobuf.GeneratedMessageLite;

public final class ServerSettingsPayloadBuilder extends GeneratedMessageLite.Builder<Takion$ServerSettingsPayload, ServerSettingsPayloadBuilder>
        implements ServerSettingsPayloadOrBuilder {
  public ServerSettingsPayloadBuilder() {
    super(Takion$ServerSettingsPayload.DEFAULT_INSTANCE);
  }
}
