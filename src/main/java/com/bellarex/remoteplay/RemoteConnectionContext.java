/*
 * Carries the per-attempt state of one remote connection: the inputs fixed at construction, an AES
 * key and IV generated per instance, and mutable fields such as session key, nonce, channels,
 * counters and hole-punch result that later steps fill in. The accessors over the STUN NetworkInfo
 * return 0, null or false when it is absent, and the public address and stride accessors do so as
 * well when it reports an error.
 */
package com.bellarex.remoteplay;

import com.bellarex.portmapper.NatDevice;
import com.bellarex.remoteplay.data.PsRemoteAccessInformation;
import com.bellarex.remoteplay.registration.PSRegistrationModel;
import com.bellarex.remoteplay.setting.StreamSettings;

import de.javawi.jstun.test.NetworkInfo;

import java.net.InetAddress;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public final class RemoteConnectionContext {
   public final PsRemoteAccessInformation accessInfo;
   public final String connectionId;
   public final PSRegistrationModel registrationModel;
   public final StreamSettings streamSettings;
   public final NetworkInfo networkInfo;
   public final Set<NatDevice> natDevices;
   public final Set<InetAddress> externalIpAddresses;
   public final boolean registrationOnly;
   public final byte[] aesKey;
   public final byte[] aesIv;
   public String sessionKey;
   public byte[] nonce;
   public RudpClient rudpClient;
   public DatagramChannel streamingChannel;
   public HolePunchResult holePunchResult;
   public SenkushaCipher streamConfig;
   public int localCounter;
   public int remoteCounter;
   public int rudpLocalCounter;
   /**
    * Both flags are volatile so a value written by one thread is visible to other threads reading
    * it without locking.
    */
   public volatile boolean streamResultReceived;
   public volatile boolean acceptReceived;

   public RemoteConnectionContext(
      PsRemoteAccessInformation accessInfo,
      String connectionId,
      PSRegistrationModel registrationModel,
      StreamSettings streamSettings,
      NetworkInfo networkInfo,
      Set<NatDevice> natDevices,
      Set<InetAddress> externalIpAddresses,
      boolean registrationOnly
   ) {
      this.accessInfo = accessInfo;
      this.connectionId = connectionId;
      this.registrationModel = registrationModel;
      this.streamSettings = streamSettings;
      this.networkInfo = networkInfo;
      // A null NAT device set becomes an empty set so callers can iterate without a null check;
      // externalIpAddresses gets no such default and may stay null.
      this.natDevices = natDevices == null ? new HashSet<>() : natDevices;
      this.externalIpAddresses = externalIpAddresses;
      this.registrationOnly = registrationOnly;
      // One 32-character random string is split in two: characters 0 to 15 become the key and 16
      // to 31 the IV, each encoded as UTF-8.
      String aesSecret = SecureRandomStrings.generate(32);
      String keyPart = aesSecret.substring(0, 16);
      String ivPart = aesSecret.substring(16, 32);
      this.aesKey = keyPart.getBytes(StandardCharsets.UTF_8);
      this.aesIv = ivPart.getBytes(StandardCharsets.UTF_8);
      this.sessionKey = "";
      this.nonce = new byte[16];
   }

   /**
    * Returns 0 when no STUN result is available; any other value comes straight from NetworkInfo.
    */
   public final int getNatType() {
      if (this.networkInfo == null) {
         return 0;
      } else {
         return this.networkInfo.getNatType();
      }
   }

   public final String getPublicIpAddress() {
      // Null unless NetworkInfo exists, has a public IP and reports no error; otherwise the
      // address in textual form.
      return this.networkInfo != null && this.networkInfo.getPublicIP() != null && !this.networkInfo.isError()
         ? this.networkInfo.getPublicIP().getHostAddress()
         : null;
   }

   public final boolean isPortAllocationStrideConfirmed() {
      return this.networkInfo != null && !this.networkInfo.isError() && this.networkInfo.isPortAllocationStrideConfirmed();
   }

   /**
    * Returns the STUN probe's datagram channel, or null when there is no NetworkInfo.
    */
   public final DatagramChannel getDatagramChannel() {
      if (this.networkInfo == null) {
         return null;
      } else {
         return this.networkInfo.getDatagramChannel();
      }
   }

   public final String getPlatformName() {
      // Any model for which isPS5 is false is reported as PS4.
      return this.registrationModel.isPS5() ? "PS5" : "PS4";
   }
}
