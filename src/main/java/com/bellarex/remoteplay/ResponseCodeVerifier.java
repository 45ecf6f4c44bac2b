package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class ResponseCodeVerifier implements Internal.EnumVerifier {
   private ResponseCodeVerifier() {
   }

   static final ResponseCodeVerifier INSTANCE = new ResponseCodeVerifier();

   /**
    * True only when the number maps to a known StreamConfigType.
    */
   public final boolean isInRange(int number) {
      StreamConfigType result = StreamConfigType.forNumber(number);
      return result != null;
   }
}
