/*
 * Builder for the command payload: one setter stores the command type and three more store
 * sub-commands, each copying on write and returning this builder. The type and the sub-command are
 * set by separate calls, and none of these setters sets the other.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.senkusha.Senkusha$ClientMtuCommand;
import GK.takion.proto.senkusha.Senkusha$MtuCommand;
import GK.takion.proto.senkusha.Senkusha$SenkushaPayload;

public  final class SenkushaPayloadBuilder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
        Senkusha$SenkushaPayload, SenkushaPayloadBuilder> implements
        SenkushaPayloadOrBuilder {
  public SenkushaPayloadBuilder() {
    super(Senkusha$SenkushaPayload.DEFAULT_INSTANCE);
  }

  public SenkushaPayloadBuilder setCommand(SenkushaCommandType value) {
    copyOnWrite();
    instance.setCommand(value);
    return this;
  }

  /**
   * Builds the given builder at this call and stores the result; a null builder throws
   * NullPointerException after the copy but before any field changes.
   */
  public SenkushaPayloadBuilder setEchoCommand(EchoCommandBuilder value) {
    copyOnWrite();
    instance.setEchoCommand(value.build());
    return this;
  }

  /**
   * Unlike setEchoCommand, this and setClientMtuCommand take finished messages, so callers build
   * an MtuCommandBuilder or ClientMtuCommandBuilder first.
   */
  public SenkushaPayloadBuilder setMtuCommand(Senkusha$MtuCommand value) {
    copyOnWrite();
    instance.setMtuCommand(value);
    return this;
  }

  public SenkushaPayloadBuilder setClientMtuCommand(Senkusha$ClientMtuCommand value) {
    copyOnWrite();
    instance.setClientMtuCommand(value);
    return this;
  }

}
