/*
 * Chainable setters for the client MTU command message; each one copies the instance when needed,
 * writes one field and returns this builder.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.senkusha.Senkusha$ClientMtuCommand;

import com.google.protobuf.GeneratedMessageLite;

public final class ClientMtuCommandBuilder extends GeneratedMessageLite.Builder<Senkusha$ClientMtuCommand, ClientMtuCommandBuilder>
        implements ClientMtuCommandOrBuilder {
  public ClientMtuCommandBuilder() {
    super(Senkusha$ClientMtuCommand.DEFAULT_INSTANCE);
  }


  public ClientMtuCommandBuilder setInboundMtu(int value) {
    // copyOnWrite keeps any message already returned by build() from seeing this or later writes.
    copyOnWrite();
    instance.setMtuDown(value);
    return this;
  }

  public ClientMtuCommandBuilder setInitial(boolean value) {
    copyOnWrite();
    instance.setState(value);
    return this;
  }

  /**
   * Only sets id to 1; every other field keeps whatever value it already had.
   */
  public ClientMtuCommandBuilder applyClientDefaults() {
    copyOnWrite();
    instance.setId(1);
    return this;
  }

  public ClientMtuCommandBuilder setOutboundMtu(int value) {
    copyOnWrite();
    instance.setMtuReq(value);
    return this;
  }
}
