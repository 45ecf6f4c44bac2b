/*
 * Chainable setters for the MTU command message; each copies the instance on write, sets one field
 * and returns this builder.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.senkusha.Senkusha$MtuCommand;

import com.google.protobuf.GeneratedMessageLite;

public final class MtuCommandBuilder extends GeneratedMessageLite.Builder<Senkusha$MtuCommand, MtuCommandBuilder>
        implements MtuCommandOrBuilder {
  public MtuCommandBuilder() {
    super(Senkusha$MtuCommand.DEFAULT_INSTANCE);
  }


  public MtuCommandBuilder setMtuId(int value) {
    copyOnWrite();
    instance.setId(value);
    return this;
  }

  public MtuCommandBuilder setMtuRequested(int value) {
    copyOnWrite();
    instance.setMtuReq(value);
    return this;
  }

  /**
   * Sets num to 1 and nothing else, so values written by the other setters are kept.
   */
  public MtuCommandBuilder applyDefaults() {
    copyOnWrite();
    instance.setNum(1);
    return this;
  }
}
