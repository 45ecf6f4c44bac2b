/*
 * Base for wire messages whose first byte packs a 4-bit type in the low nibble and a 4-bit subtype
 * in the high nibble. serialize writes that byte and then calls the subclass's serializeMessage;
 * deserialize reads it, keeps the raw byte in originalValue, splits it, and then calls
 * deserializeMessage, so subclasses read and write only what follows the first byte.
 */
package com.bellarex.remoteplay.message;

import com.bellarex.remoteplay.PayloadReader;
import com.bellarex.remoteplay.PacketWriter;

public abstract class MessageBase implements Message {
   protected byte type;
   protected byte subType;
   public byte originalValue;
   public boolean useTakion20;

   public MessageBase(byte type, byte subType, boolean useTakion20) {
      this.type = type;
      this.subType = subType;
      this.useTakion20 = useTakion20;
   }

   public byte getType() {
      return this.type;
   }

   public byte getSubType() {
      return this.subType;
   }

   public boolean useTakion20() {
	   return this.useTakion20;
   }

   protected abstract void serializeMessage(PacketWriter writer);

   protected abstract void deserializeMessage(PayloadReader reader);

   public void serialize(PacketWriter writer) {
      writer.writeByte(this.getMergedTypeSubTypeByte());
      this.serializeMessage(writer);
   }

   public void deserialize(PayloadReader reader) {
      this.originalValue = reader.buffer.get();
      this.setTypeAndSubTypeByByte(this.originalValue);
      this.deserializeMessage(reader);
   }

   private byte getMergedTypeSubTypeByte() {
      // Example: type 3 with subtype 2 gives 0x23.
      return (byte)((this.subType << 4) + this.type);
   }

   private void setTypeAndSubTypeByByte(byte mergedTypeSubTypeByte) {
      this.type = (byte)(mergedTypeSubTypeByte & 15);
      // Masked before the shift so the sign is not kept: a first byte of 0x93 yields subtype 9.
      this.subType = (byte)((mergedTypeSubTypeByte & 255) >> 4);
   }
}
