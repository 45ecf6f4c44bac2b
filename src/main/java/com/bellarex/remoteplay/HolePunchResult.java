/*
 * Holds the outcome of a hole-punch attempt: a mapped address and port plus the matching remote
 * and local endpoints, with isComplete checking whether the fields that count are filled in.
 */
package com.bellarex.remoteplay;

import java.net.InetAddress;

/**
 * A field value of -1 means unset. The matching remote port and the label are not part of
 * completeness.
 */
public final class HolePunchResult {
   public long mappedIpAddress = -1L;
   public int mappedPort = -1;
   public InetAddress matchingRemoteIpEndpoint;
   public int matchingRemotePort;
   public InetAddress matchingLocalIpEndpoint;
   public String label;

   /**
    * True only when neither mapped value is still -1 and both endpoint addresses are non-null, so
    * a mapped address of 0 counts as set.
    */
   public final boolean isComplete() {
      return this.mappedIpAddress != -1L
         && this.mappedPort != -1
         && this.matchingRemoteIpEndpoint != null
         && this.matchingLocalIpEndpoint != null;
   }

   @Override
   public final String toString() {
      return "HolePunchResult{mappedIpAddressValue="
         + this.mappedIpAddress
         + ", mappedPortValue="
         + this.mappedPort
         + ", matchingRemoteIpEndpoint="
         + this.matchingRemoteIpEndpoint
         + ", matchingLocalIpEndpoint="
         + this.matchingLocalIpEndpoint
         + "}";
   }
}
