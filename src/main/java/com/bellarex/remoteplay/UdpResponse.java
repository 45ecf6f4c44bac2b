/*
 * Pairs received bytes with their count; an empty array with length 0 means no matching reply.
 */
package com.bellarex.remoteplay;

final class UdpResponse {
   final byte[] data;
   final int length;

   public UdpResponse(byte[] data, int length) {
      this.data = data;
      this.length = length;
   }
}
