/*
 * Builder for the top-level message: one setter records the MessageType and six more each build a
 * sub-builder and store the result as a payload. Every setter copies the instance on write and
 * returns this builder, so calls chain and messages that were already built stay unchanged.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$TakionMessage;

public  final class TakionMessageBuilder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
        Takion$TakionMessage, TakionMessageBuilder> implements
        TakionMessageOrBuilder {
  public TakionMessageBuilder() {
    super(Takion$TakionMessage.DEFAULT_INSTANCE);
  }


  /**
   * Stores only the enum; the payload setters below never call this, so the type has to be set
   * with its own call.
   */
  public TakionMessageBuilder setType(MessageType value) {
    copyOnWrite();
    instance.setType(value);
    return this;
  }

  /**
   * Each payload setter calls build() on the given builder at this call and stores the result; a
   * null builder throws NullPointerException after copyOnWrite but before any field changes.
   */
  public TakionMessageBuilder setBigPayload(BigPayloadBuilder value) {
    copyOnWrite();
    instance.setBigPayload(value.build());
    return this;
  }

  public TakionMessageBuilder setCorruptPayload(CorruptFramePayloadBuilder value) {
    copyOnWrite();
    instance.setCorruptPayload(value.build());
    return this;
  }

  public TakionMessageBuilder setDisconnectPayload(DisconnectPayloadBuilder value) {
    copyOnWrite();
    instance.setDisconnectPayload(value.build());
    return this;
  }

  public TakionMessageBuilder setSenkushaPayload(SenkushaPayloadBuilder value) {
    copyOnWrite();
    instance.setSenkushaPayload(value.build());
    return this;
  }

  public TakionMessageBuilder setControllerConnectionPayload(ControllerConnectionPayloadBuilder value) {
    copyOnWrite();
    instance.setControllerConnectionPayload(value.build());
    return this;
  }

  public TakionMessageBuilder setTakionProtocolRequest(TakionProtocolRequestPayloadBuilder value) {
    copyOnWrite();
    instance.setTakionProtocolRequest(value.build());
    return this;
  }

}
