package com.bellarex.remoteplay;

/**
 * The reply payload of one RUDP exchange and the local sequence number it ended on.
 */
public final class ExchangeResult {
   /**
    * The payload array is kept as given, not copied.
    */
   final byte[] payload;
   final int localSequence;

   public ExchangeResult(byte[] payload, int localSequence) {
      this.payload = payload;
      this.localSequence = localSequence;
   }
}
