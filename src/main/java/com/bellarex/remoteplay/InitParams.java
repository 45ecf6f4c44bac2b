/*
 * Holds the regist key, console kind and remote address that InitRequest reads to build a session
 * init request.
 */
package com.bellarex.remoteplay;

import java.net.InetAddress;

public final class InitParams {
   final String registKey;
   final boolean isPS5;
   final InetAddress address;

   public InitParams(String registKey, boolean isPS5, InetAddress address) {
      this.registKey = registKey;
      this.isPS5 = isPS5;
      this.address = address;
   }
}
