/*
 * Argument checks that throw IllegalArgumentException: a user id must lie in 0 to 255, and a
 * passcode must be exactly four digits, so "0123" passes while "123" and null fail.
 */
package com.bellarex.remoteplay;

public final class Validators {
   static void requireUserId(int userId) {
      if (userId < 0 || userId > 255) {
         throw new IllegalArgumentException("wire user id " + userId + " does not fit in a byte");
      }
  }

   static void requirePasscode(String passcode) {
      if (passcode == null || !passcode.matches("\\d{4}")) {
         throw new IllegalArgumentException("a login passcode is exactly four decimal digits, got " + passcode);
      }
  }
}
