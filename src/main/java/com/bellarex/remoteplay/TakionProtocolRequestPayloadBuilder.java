/*
 * Builder for the protocol request payload that gathers supported version numbers, one per call to
 * addSupportedTakionVersion, copying the instance on write.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$TakionProtocolRequestPayload;

import com.google.protobuf.GeneratedMessageLite;

public final class TakionProtocolRequestPayloadBuilder extends GeneratedMessageLite.Builder<Takion$TakionProtocolRequestPayload, TakionProtocolRequestPayloadBuilder>
        implements TakionProtocolRequestPayloadOrBuilder {
  public TakionProtocolRequestPayloadBuilder() {
    super(Takion$TakionProtocolRequestPayload.DEFAULT_INSTANCE);
  }


  /**
   * Forwards exactly one value per call; the builder neither drops duplicates nor sorts, so
   * calling it twice with 9 passes 9 twice.
   */
  public TakionProtocolRequestPayloadBuilder addSupportedTakionVersion(int value) {
    copyOnWrite();
    instance.addSupportedTakionVersions(value);
    return this;
  }

}
