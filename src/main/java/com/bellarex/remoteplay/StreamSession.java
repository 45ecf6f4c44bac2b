package com.bellarex.remoteplay;

import com.bellarex.remoteplay.setting.StreamSettings;

/**
 * What a successful LAN session init hands on: the kept ctrl socket, the console's address, the
 * ctrl cipher, the settings, the two ctrl counters (smartTvId is the send counter, psType the
 * receive counter) and whether the console prohibits showing the stream.
 */
public final class StreamSession {
   public final NonClosingSocket controlSocket;
   public final String targetHost;
   public final SenkushaCipher config;
   public final StreamSettings streamSettings;
   public final int smartTvId;
   public final int psType;
   public final boolean remotePlay;

   public StreamSession(NonClosingSocket controlSocket, String targetHost, SenkushaCipher config, StreamSettings streamSettings, int smartTvId, int psType, boolean remotePlay) {
      this.controlSocket = controlSocket;
      this.targetHost = targetHost;
      this.config = config;
      this.streamSettings = streamSettings;
      this.smartTvId = smartTvId;
      this.psType = psType;
      this.remotePlay = remotePlay;
   }
}
