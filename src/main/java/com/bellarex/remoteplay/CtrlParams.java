/*
 * Bundles the ctrl request's inputs in package-private final fields, so only classes in this
 * package read them; the constructor stores each argument as given, with no copy and no null
 * check.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.setting.StreamSettings;

import java.net.InetAddress;

/**
 * Values CtrlRequest needs to build the ctrl request.
 */
public final class CtrlParams {
   final SenkushaCipher cipher;
   final StreamSettings streamSettings;
   final String registKey;
   final boolean isPS5;
   final InetAddress address;

   public CtrlParams(SenkushaCipher cipher, StreamSettings streamSettings, String registKey, boolean isPS5, InetAddress address) {
      this.cipher = cipher;
      this.streamSettings = streamSettings;
      this.registKey = registKey;
      this.isPS5 = isPS5;
      this.address = address;
   }
}
