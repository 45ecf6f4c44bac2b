package com.bellarex.remoteplay;

import java.net.InetAddress;
import java.nio.channels.DatagramChannel;

/**
 * The reliable-UDP channel after the ctrl exchange, handed from RemoteSessionConnector to
 * PSConnectionService. smartTvId, psType and streamMode carry the control cipher's counters
 * (CtrlResult localCounter, remoteCounter, rudpLocalCounter); remotePlay carries RP-Prohibit.
 */
public final class RemotePlayConnection {
   public final DatagramChannel channel;
   public final SenkushaCipher config;
   public final int smartTvId;
   public final int psType;
   public final int streamMode;
   public final InetAddress remoteHost;
   public final int port;
   public final boolean remotePlay;

   public RemotePlayConnection(
      DatagramChannel channel, SenkushaCipher config, int smartTvId, int psType, int streamMode, InetAddress remoteHost, int port, boolean remotePlay
   ) {
      this.channel = channel;
      this.config = config;
      this.smartTvId = smartTvId;
      this.psType = psType;
      this.streamMode = streamMode;
      this.remoteHost = remoteHost;
      this.port = port;
      this.remotePlay = remotePlay;
   }
}
