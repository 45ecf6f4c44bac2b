package com.bellarex.remoteplay;

import com.bellarex.remoteplay.setting.StreamSettings;

/**
 * What a successful LAN session init hands on: the kept ctrl socket, the console's address, the
 * ctrl cipher, the settings, the two ctrl counters (local for sending, remote for receiving) and
 * whether the console prohibits showing the stream.
 */
public final class StreamSession {
   /**
    * The ctrl socket kept from the init for the rest of the session.
    */
   public final NonClosingSocket controlSocket;
   /**
    * The console's address is kept as text, as given.
    */
   public final String targetHost;
   public final SenkushaCipher controlCipher;
   public final StreamSettings streamSettings;
   /**
    * localCounter is controlCipher's send counter and remoteCounter its receive counter, both as
    * they stood at hand-over.
    */
   public final int localCounter;
   public final int remoteCounter;
   /**
    * True when the console prohibits showing the stream.
    */
   public final boolean rpProhibit;

   public StreamSession(NonClosingSocket controlSocket, String targetHost, SenkushaCipher controlCipher, StreamSettings streamSettings, int localCounter, int remoteCounter, boolean rpProhibit) {
      this.controlSocket = controlSocket;
      this.targetHost = targetHost;
      this.controlCipher = controlCipher;
      this.streamSettings = streamSettings;
      this.localCounter = localCounter;
      this.remoteCounter = remoteCounter;
      this.rpProhibit = rpProhibit;
   }
}
