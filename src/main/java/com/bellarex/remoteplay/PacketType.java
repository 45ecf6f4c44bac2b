/*
 * Maps numeric packet type codes to named constants, with Unexpected (code 0) as the fallback for
 * any code no other constant carries.
 */
package com.bellarex.remoteplay;

public enum PacketType {
   InitRequest(0x8030),
   InitResponse(0xD000),
   CookieRequest(0x9030),
   CookieResponse(0xA030),
   SessionMessage(0x2030),
   TakionSwitchAck(0x242E),
   Confirmation(0x2430),
   Message(0x230),
   Unknown(0x22F),
   Offset_8(0x1230),
   Offset_10(0x2630),
   Finish(0xC000),
   Unexpected(0);

   public final int code;

   private PacketType(int code) {
      this.code = code;
   }

   /**
    * A linear scan over values(); an unknown code and code 0 itself both yield Unexpected.
    */
   public static PacketType fromCode(int code) {
      PacketType found = Unexpected;

      for (PacketType type : values()) {
         if (type.code == code) {
            found = type;
            break;
         }
      }

      return found;
   }
}
