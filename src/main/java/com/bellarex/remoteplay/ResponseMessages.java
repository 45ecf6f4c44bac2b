/*
 * Maps protocol values to text or wire bytes. Register status 0 and 1 have fixed texts, and other
 * codes are printed. VITA maps to 1, DUALSHOCK3 to 2, and every other controller type to 3. Seat
 * status 0 and 3 are named.
 */
package com.bellarex.remoteplay;

public final class ResponseMessages {
   public static String describeRegisterResult(int status) {
      switch(status) {
      case 0:
         return "accepted";
      case 1:
         return "refused, the id is already registered";
      default:
         return "refused, reason " + status;
      }
   }

   public static byte toWireId(ControllerType controllerType) {
      switch(controllerType) {
      case VITA:
         return (byte)1;
      case DUALSHOCK3:
         return (byte)2;
      default:
         return (byte)3;
      }
   }

   public static String describeSeatStatus(int status) {
      if (status == 0) {
         return "seated";
      } else {
         return status == 3 ? "passcode required" : "refused, status " + status;
      }
   }
}
