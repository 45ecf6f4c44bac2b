/*
 * Builder for the protocol request ack payload with no setters of its own; built unchanged from
 * the default instance, every field keeps its default value.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$TakionProtocolRequestAckPayload;

public  final class TakionProtocolRequestAckPayloadBuilder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
                Takion$TakionProtocolRequestAckPayload, TakionProtocolRequestAckPayloadBuilder> implements
        TakionProtocolRequestAckPayloadOrBuilder {
  public TakionProtocolRequestAckPayloadBuilder() {
    super(Takion$TakionProtocolRequestAckPayload.DEFAULT_INSTANCE);
  }

}
