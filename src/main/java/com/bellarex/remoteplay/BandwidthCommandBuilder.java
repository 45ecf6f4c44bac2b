/*
 * Builder for the bandwidth command that adds no setters; it starts from the default instance, so
 * only base-class methods can change fields.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.senkusha.Senkusha$BandwidthCommand;

public  final class BandwidthCommandBuilder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
                Senkusha$BandwidthCommand, BandwidthCommandBuilder> implements
        BandwidthCommandOrBuilder {
  public BandwidthCommandBuilder() {
    super(Senkusha$BandwidthCommand.DEFAULT_INSTANCE);
  }


}
