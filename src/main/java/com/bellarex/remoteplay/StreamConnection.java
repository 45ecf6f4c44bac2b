package com.bellarex.remoteplay;

import java.net.InetAddress;
import java.nio.channels.DatagramChannel;

/**
 * The stream channel found by the second hole punch, handed from RemoteSessionConnector to
 * PSConnectionService: the console's address and stream port, the control cipher and the NAT
 * keep-alive packet.
 */
public final class StreamConnection {
   public final DatagramChannel channel;
   /**
    * Holds the control cipher, as the class comment says.
    */
   public final SenkushaCipher config;
   public final InetAddress host;
   public final int port;
   /**
    * The packet array is held as given, not copied.
    */
   public final byte[] keepAlivePacket;

   public StreamConnection(DatagramChannel channel, SenkushaCipher config, InetAddress host, int port, byte[] keepAlivePacket) {
      this.channel = channel;
      this.config = config;
      this.host = host;
      this.port = port;
      this.keepAlivePacket = keepAlivePacket;
   }
}
