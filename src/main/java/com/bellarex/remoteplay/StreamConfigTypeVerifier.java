/*
 * Lets protobuf check enum numbers through the single shared INSTANCE; a number is in range when
 * StreamConfigType.forNumber finds a constant for it.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class StreamConfigTypeVerifier implements Internal.EnumVerifier {
   private StreamConfigTypeVerifier() {
   }

   static final StreamConfigTypeVerifier INSTANCE = new StreamConfigTypeVerifier();

   public final boolean isInRange(int number) {
      return StreamConfigType.forNumber(number) != null;
   }
}
