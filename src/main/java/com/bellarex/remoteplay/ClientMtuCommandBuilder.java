package com.bellarex.remoteplay;

import GK.takion.proto.senkusha.Senkusha;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Builds a Senkusha.ClientMtuCommand; every setter copies on write first, then returns this.
 */
public final class ClientMtuCommandBuilder extends GeneratedMessageLite.Builder<Senkusha.ClientMtuCommand, ClientMtuCommandBuilder>
        implements ClientMtuCommandOrBuilder {
  public ClientMtuCommandBuilder() {
    super(Senkusha.ClientMtuCommand.DEFAULT_INSTANCE);
  }


  public ClientMtuCommandBuilder setMtuDown2(int value) {
    copyOnWrite();
    instance.setMtuDown(value);
    return this;
  }

  public ClientMtuCommandBuilder setState2(boolean value) {
    copyOnWrite();
    instance.setState(value);
    return this;
  }

  /**
   * The id is fixed at 1 here; other ids need another setter.
   */
  public ClientMtuCommandBuilder setIdToOne() {
    copyOnWrite();
    instance.setId(1);
    return this;
  }

  public ClientMtuCommandBuilder setMtuReq2(int value) {
    copyOnWrite();
    instance.setMtuReq(value);
    return this;
  }
}
