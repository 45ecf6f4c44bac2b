/*
 * Pairs a byte array with a long timestamp; both are stored exactly as passed in.
 */
package com.bellarex.remoteplay;

final class TimestampedBytes {
   final byte[] data;
   final long timestamp;

   public TimestampedBytes(byte[] data, long timestamp) {
      this.data = data;
      this.timestamp = timestamp;
   }
}
