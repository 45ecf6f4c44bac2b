/*
 * Carries the cipher, PIN bytes, console kind, account id and address for one regist request, all
 * final and package-visible.
 */
package com.bellarex.remoteplay;

import java.net.InetAddress;

/**
 * Values RegistRequest needs to build the regist request.
 */
public final class RegistParams {
   final SenkushaCipher cipher;
   final byte[] pin;
   final boolean isPS5;
   final long accountId;
   final InetAddress address;

   public RegistParams(SenkushaCipher cipher, byte[] pin, boolean isPS5, long accountId, InetAddress address) {
      this.cipher = cipher;
      // The caller's array is stored, not copied, so later changes to it show here.
      this.pin = pin;
      this.isPS5 = isPS5;
      this.accountId = accountId;
      this.address = address;
   }
}
