/*
 * Audio unit message, type 3, with two header layouts chosen by useTakion20: a legacy one, and a
 * newer one that adds two 16-bit header words and splits the unit fields into separate words.
 * setUp fills the fields before sending, setCryptoAndKeyPos then sets the two crypto words, and
 * serializeMessage writes them after the type byte. deserializeMessage does the reverse and
 * derives unitSize and fecUnitsInFrame from what it read. getExpectedWriteMessageSize gives the
 * byte count serialize writes, type byte included.
 */
package com.bellarex.remoteplay.message.audio;

import com.bellarex.remoteplay.PayloadReader;
import com.bellarex.remoteplay.PacketWriter;
import com.bellarex.remoteplay.message.MessageBase;

public class AudioMessage extends MessageBase {
   private int packetId;
   private int frameId;
   private int unitIndex;
   private int totalUnitsInFrame;
   private int fecUnitsInFrame;
   private int unitSize;
   private long codec;
   private long crypto;
   private long keyPos;
   private byte[] audioPayload;
   private boolean isPS5;
   // Two 16-bit header words read in the new format and written back when serializing.
   private volatile int streamId;
   private volatile int headerWord16;

   /**
    * Splits the lower 32 bits of the given value into the two 16-bit header words
    * written at the start of the new format.
    */
   public void setTimestampMicros(long timestampMicros) {
      // Example: 0x123456789 keeps 0x23456789, giving streamId 0x2345 and headerWord16 0x6789.
      long counter32 = timestampMicros & 0xFFFFFFFFL;
      this.streamId = (int)((counter32 >>> 16) & 0xFFFF);   // counter[31:16]
      this.headerWord16 = (int)(counter32 & 0xFFFF);        // counter[15:0]
   }

   public AudioMessage(boolean useTakion20) {
      super((byte)3, (byte)0, useTakion20);
   }

   AudioMessage(int frameId, int unitIndex, int totalUnitsInFrame, byte codec, boolean useTakion20) {
      super((byte)3, (byte)0, useTakion20);
      this.frameId = frameId;
      this.unitIndex = unitIndex;
      this.totalUnitsInFrame = totalUnitsInFrame;
      this.codec = codec;
   }

   /**
    * Resets crypto and keyPos to 0, so setCryptoAndKeyPos must come after it; unitSize is the high
    * byte of fecUnitsInFrame, e.g. 0x0301 gives 3.
    */
   public void setUp(int packetId, int frameId, int unitIndex, int totalUnitsInFrame, int fecUnitsInFrame, byte codec, byte[] audioPayload, boolean isPS5) {
      this.packetId = packetId;
      this.frameId = frameId;
      this.unitIndex = unitIndex;
      this.totalUnitsInFrame = totalUnitsInFrame;
      this.fecUnitsInFrame = fecUnitsInFrame;
      this.unitSize = this.fecUnitsInFrame >> 8;
      this.codec = codec;
      this.crypto = 0L;
      this.keyPos = 0L;
      this.audioPayload = audioPayload;
      this.isPS5 = isPS5;
   }

   @Override
   public void serializeMessage(PacketWriter writer) {
      // The same flag picks the reading layout, so both ends must agree on it or every field after
      // the type byte shifts.
      if (this.useTakion20) {
         serializeMessageNew(writer);
      } else {
         serializeMessageLegacy(writer);
      }
   }

   private void serializeMessageNew(PacketWriter writer) {
      writer.writeShort(this.streamId & 0xFFFF);
      writer.writeShort(this.headerWord16 & 0xFFFF);
      writer.writeInt(this.packetId & 0xFFFFFFFFL);
      // frameId minus one goes first and is skipped when read back; frameId 0 writes 0xFFFF there.
      writer.writeShort((this.frameId - 1) & 0xFFFF);
      writer.writeShort(this.frameId & 0xFFFF);
      // bits[31:24]=unit index, bits[23:16]=total units - 1, low bits fixed to 2
      int unitFrameIndex = ((unitIndex & 0xFF) << 24)
         | ((totalUnitsInFrame - 1) & 0xFF) << 16
         | 2;
      // Example: unit 1 of 3 gives 0x01020002.
      writer.writeInt(unitFrameIndex);
      writer.writeByte((byte) this.codec);
      writer.writeInt(this.crypto);
      writer.writeInt(this.keyPos);
      // Two zero bytes end the header; the reader skips exactly two here.
      writer.writeByte((byte) 0);
      writer.writeByte((byte) 0);
      writer.writeBytes(this.audioPayload);
   }

   private void serializeMessageLegacy(PacketWriter writer) {
      writer.writeShort(this.packetId);
      writer.writeShort(this.frameId);
      // fecUnitsInFrame fills the low 16 bits; e.g. fec 0x0301 with unit 1 of 3 gives 0x01020301.
      writer.writeInt((this.fecUnitsInFrame & 0xFFFF)
            | ((totalUnitsInFrame - 1) & 0xFF) << 16
            | ((unitIndex & 0xFF) << 24));
      writer.writeByte((byte) this.codec);
      writer.writeInt(this.crypto);
      writer.writeInt(this.keyPos);
      writer.writeByte((byte) 0);
      // This extra zero byte is the one counted by the +1 in the legacy size.
      if (this.isPS5) {
         writer.writeByte((byte) 0);
      }
      writer.writeBytes(this.audioPayload);
   }

   @Override
   public void deserializeMessage(PayloadReader reader) {
      if (useTakion20) {
         deserializeMessageNew(reader);
      } else {
         deserializeMessageLegacy(reader);
      }
   }

   private void deserializeMessageNew(PayloadReader reader) {
      // Bit 4 of the first byte is the low bit of the subtype; when set, three more header bytes
      // are skipped below.
      boolean isExtended = ((originalValue >> 4) & 0x1) != 0;
      streamId = reader.readUnsignedShort();
      headerWord16 = reader.readUnsignedShort();
      packetId = (int) reader.readUnsignedInt();
      reader.readUnsignedShort();                     // ignored
      frameId = reader.readUnsignedShort();
      long frameIndexField = reader.readUnsignedInt() & 0xFFFFFFFFL;
      unitIndex = (int)((frameIndexField >> 24) & 0xFF);
      // One is added back because the field holds the count minus one, so the count ranges from 1
      // to 256.
      totalUnitsInFrame = (int)(((frameIndexField >> 16) & 0xFF) + 1);
      codec = reader.buffer.get();
      crypto = reader.readUnsignedInt();
      keyPos = reader.readUnsignedInt();
      reader.skip(2);
      if (isExtended) reader.skip(3);                 // extra bytes if the extension bit is set
      audioPayload = reader.readRemainingBytes();
      // Integer division: 300 payload bytes over 3 units gives 100.
      unitSize = totalUnitsInFrame > 0 ? (audioPayload.length / totalUnitsInFrame) : 0;
      // fecUnitsInFrame is not in this header; derived from unit size and count
      fecUnitsInFrame = (unitSize & 0xFF) << 8 | ((totalUnitsInFrame - Math.min(1, totalUnitsInFrame)) & 0xF) << 4 | Math.min(1, totalUnitsInFrame) & 0xF;
   }

   private void deserializeMessageLegacy(PayloadReader reader) {
      boolean isExtended = ((originalValue >> 4) & 0x1) != 0;
      packetId = reader.readUnsignedShort();
      frameId = reader.readUnsignedShort();
      long unitFrameIndex = reader.readUnsignedInt();
      unitIndex = (int)((unitFrameIndex >> 24) & 0xFF);
      totalUnitsInFrame = (int)(((unitFrameIndex >> 16) & 0xFF) + 1);
      // The low 16 bits carry fecUnitsInFrame, whose high byte is the unit size.
      fecUnitsInFrame = (int)(unitFrameIndex & 0xFFFF);
      unitSize = fecUnitsInFrame >> 8;
      codec = reader.buffer.get();
      crypto = reader.readUnsignedInt();
      keyPos = reader.readUnsignedInt();
      reader.skip(1);
      if (isExtended) {
         reader.skip(3);
      }
      // The payload is taken as the last unitSize * totalUnitsInFrame bytes, so any bytes between
      // the header and the units are dropped; e.g. 205 bytes left with 2 units of 100 skips 5. If
      // fewer bytes remain, the payload is empty.
      int remainingSize = reader.buffer.remaining();
      int numBytesAudioPayload = unitSize * totalUnitsInFrame;
      if (remainingSize >= numBytesAudioPayload) {
         reader.skip(remainingSize - numBytesAudioPayload);  // skip the bytes before the audio units
         this.audioPayload = reader.readRemainingBytes();  // read the actual audio payload
      } else {
         this.audioPayload = new byte[0];
      }
   }

   public int getPacketId() {
      return this.packetId;
   }

   public int getFrameId() {
      return this.frameId;
   }

   public int getUnitIndex() {
      return this.unitIndex;
   }

   public int getTotalUnitsInFrame() {
      return this.totalUnitsInFrame;
   }

   public int getFecUnitsInFrame() {
      return this.fecUnitsInFrame;
   }

   public int getUnitSize() {
      return this.unitSize;
   }

   public long getCodec() {
      return this.codec;
   }

   public long getCrypto() {
      return this.crypto;
   }

   public long getKeyPos() {
      return this.keyPos;
   }

   public byte[] getAudioPayload() {
      return this.audioPayload;
   }

   public int getExpectedWriteMessageSize() {
      if (this.useTakion20)
         return getExpectedWriteMessageSizeNew();
      else return getExpectedWriteMessageSizeLegacy();
   }

   private int getExpectedWriteMessageSizeLegacy() {
      // 19 is the type byte plus the 18 fixed legacy header bytes, with one more when isPS5 is
      // set.
      return 19 + this.audioPayload.length + (this.isPS5 ? 1 : 0);
   }

   // 28 header bytes including the type byte
   private int getExpectedWriteMessageSizeNew() {
      return 28 + this.audioPayload.length;
   }

   /**
    * Both values go into the header at serialize time, so set them after setUp and before
    * serializing.
    */
   public void setCryptoAndKeyPos(long crypto, long keyPos) {
      this.crypto = crypto;
      this.keyPos = keyPos;
   }
}
