package com.bellarex.remoteplay;

/**
 * What PSConnectionWorker.scanPayloads found: the text read as the session id and the counter
 * that gave it (null and -1 when none did), and the most readable payload with its counter.
 */
public final class SessionIdProbe {
   final String answer;
   final int counter;
   final byte[] bestPayload;
   final int bestCounter;

   public SessionIdProbe(String answer, int counter, byte[] bestPayload, int bestCounter) {
      this.answer = answer;
      this.counter = counter;
      this.bestPayload = bestPayload;
      this.bestCounter = bestCounter;
   }

   /**
    * True when a counter decrypted the reply to readable text.
    */
   public boolean isAnchored() {
      // counter is -1 when no counter worked, so any value from 0 up counts as anchored.
      return this.counter >= 0;
   }

   /**
    * Null when isAnchored() is false.
    */
   public String sessionId() {
      return this.answer;
   }
}
