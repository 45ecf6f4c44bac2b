/*
 * Audio message fixed to the legacy flag whose serializeMessage writes only a header, with its own
 * bit packing and no audio bytes.
 */
package com.bellarex.remoteplay.message.audio;

import com.bellarex.remoteplay.PacketWriter;

public class SenkushaAudioMessage extends AudioMessage {

   public SenkushaAudioMessage() {
      super(false);
   }
   
   public SenkushaAudioMessage(int packetId, int unitIndex, int totalUnitsInFrame, byte codec) {
      super(false);
      this.setUp(packetId, 0, unitIndex, totalUnitsInFrame, 0, codec, null, false);
   }

   @Override
   public void serializeMessage(PacketWriter writer) {
      writer.writeShort(this.getPacketId());
      writer.writeShort(this.getFrameId());
      // Fec units in bits 0-9, units minus one in bits 10-20, unit index from bit 21; unit 1 of 2
      // gives 0x00200400.
      writer.writeInt((this.getFecUnitsInFrame() & 1023) | ((this.getTotalUnitsInFrame() - 1) & 2047) << 10 | (this.getUnitIndex() & 0xFFFF) << 21);
      writer.writeByte((byte) this.getCodec());
      writer.writeInt(this.getCrypto());
      writer.writeInt(this.getKeyPos());
      writer.writeByte((byte)0);
   }
}
