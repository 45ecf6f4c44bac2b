package com.bellarex.remoteplay;

/**
 * The status of an HTTP-style reply; any code is kept with its number, so a non-OK code can be
 * passed on.
 */
public final class HttpStatusCode {
   public static final HttpStatusCode OK = new HttpStatusCode(200);

   public final int code;

   public HttpStatusCode(int code) {
      this.code = code;
   }

   @Override
   public boolean equals(Object other) {
      // Equality is by number alone, so new HttpStatusCode(200) equals OK.
      return other instanceof HttpStatusCode status && status.code == this.code;
   }

   @Override
   public int hashCode() {
      // The code itself serves as the hash, which keeps it consistent with equals.
      return this.code;
   }

   @Override
   public String toString() {
      return Integer.toString(this.code);
   }
}
