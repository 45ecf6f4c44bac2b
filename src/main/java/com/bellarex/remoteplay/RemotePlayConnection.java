package com.bellarex.remoteplay;

import java.net.InetAddress;
import java.nio.channels.DatagramChannel;

/**
 * The reliable-UDP channel after the ctrl exchange, handed from RemoteSessionConnector to
 * PSConnectionService, with the control cipher's counters and RP-Prohibit from the CtrlResult.
 */
public final class RemotePlayConnection {
   public final DatagramChannel channel;
   public final SenkushaCipher controlCipher;
   /**
    * These are the send (local) and receive (remote) counters of controlCipher at hand-over.
    */
   public final int localCounter;
   public final int remoteCounter;
   /**
    * The reliable-UDP local sequence the ctrl exchange ended on; packets on the channel are
    * numbered on from it.
    */
   public final int rudpLocalCounter;
   public final InetAddress remoteHost;
   public final int port;
   /**
    * True when the console prohibits showing the stream.
    */
   public final boolean rpProhibit;

   public RemotePlayConnection(
      DatagramChannel channel, SenkushaCipher controlCipher, int localCounter, int remoteCounter, int rudpLocalCounter, InetAddress remoteHost, int port, boolean rpProhibit
   ) {
      this.channel = channel;
      this.controlCipher = controlCipher;
      this.localCounter = localCounter;
      this.remoteCounter = remoteCounter;
      this.rudpLocalCounter = rudpLocalCounter;
      this.remoteHost = remoteHost;
      this.port = port;
      this.rpProhibit = rpProhibit;
   }
}
