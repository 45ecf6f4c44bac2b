/*
 * Carries the outcome of a ctrl exchange. On success it holds the session cipher, the local,
 * remote and RUDP sequence counters, the prohibit flag and an OK response code. On failure it
 * holds only the response code, with a null session, zero counters and prohibit false.
 */
package com.bellarex.remoteplay;

public final class CtrlResult {
   public final SenkushaCipher session;
   public final int localCounter;
   public final int remoteCounter;
   public final int rudpLocalCounter;
   public final boolean rpProhibit;
   /**
    * Equals HttpStatusCode.OK.code whenever session is set.
    */
   public final int responseCode;

   public CtrlResult(SenkushaCipher session, int localCounter, int remoteCounter, int rudpLocalCounter, boolean rpProhibit) {
      this.session = session;
      this.localCounter = localCounter;
      this.remoteCounter = remoteCounter;
      this.rudpLocalCounter = rudpLocalCounter;
      this.rpProhibit = rpProhibit;
      this.responseCode = HttpStatusCode.OK.code;
   }

   public CtrlResult(int responseCode) {
      this.session = null;
      this.localCounter = 0;
      this.remoteCounter = 0;
      this.rudpLocalCounter = 0;
      this.rpProhibit = false;
      this.responseCode = responseCode;
   }

   @Override
   public final String toString() {
      return "CtrlResult{session=" + this.session + ", localCounter=" + this.localCounter + ", remoteCounter=" + this.remoteCounter + ", rudpLocalCounter=" + this.rudpLocalCounter + ", rpProhibit=" + this.rpProhibit + ", responseCode=" + this.responseCode + "}";
   }
}
