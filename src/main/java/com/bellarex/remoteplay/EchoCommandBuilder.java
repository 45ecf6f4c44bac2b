/*
 * Builder for the echo command whose one setter writes the state flag;
 * SenkushaPayloadBuilder.setEchoCommand takes this builder and builds it when called.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.senkusha.Senkusha$EchoCommand;

import com.google.protobuf.GeneratedMessageLite;

public final class EchoCommandBuilder extends GeneratedMessageLite.Builder<Senkusha$EchoCommand, EchoCommandBuilder>
        implements EchoCommandOrBuilder {
  public EchoCommandBuilder() {
    super(Senkusha$EchoCommand.DEFAULT_INSTANCE);
  }

  public EchoCommandBuilder setState(boolean value) {
    copyOnWrite();
    instance.setState(value);
    return this;
  }


}
