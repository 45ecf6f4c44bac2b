/*
 * Control message, type 0, with a fixed header of tag, crypto, key position, chunk type, chunk
 * flags and a 16-bit payload size, followed by a sequence number and class value only when that
 * size is 8 or more. Reading then splits the rest: with chunk flags 1 the first byte becomes
 * payloadType and the remainder unParsedPayload, otherwise all of it is unParsedPayload. Writing
 * emits the header fields and then unParsedPayload.
 */
package com.bellarex.remoteplay.message.control;

import com.bellarex.remoteplay.PayloadReader;
import com.bellarex.remoteplay.PacketWriter;
import com.bellarex.remoteplay.message.MessageBase;

public class ControlMessage extends MessageBase {
   private long tag;
   private long crypto;
   private long keyPos;
   private byte chunkType;
   private byte chunkFlags;
   private int payloadSize;
   private long sequenceNumber;
   private long classValue;
   /**
    * -1 stays until a message with chunk flags 1 and at least one body byte is read.
    */
   private byte payloadType = -1;
   private byte[] unParsedPayload = new byte[0];

   public ControlMessage() {
      super((byte)0, (byte)0, false);
   }

   /**
    * crypto and keyPos start at 0, and the body stays empty until setUnParsedPayload.
    */
   public ControlMessage(byte subType, long tag, byte chunkType, byte chunkFlags, int payloadSize, long sequenceNumber, long classValue) {
      super((byte)0, subType, false);
      this.tag = tag;
      this.crypto = 0L;
      this.keyPos = 0L;
      this.chunkType = chunkType;
      this.chunkFlags = chunkFlags;
      this.payloadSize = payloadSize;
      this.sequenceNumber = sequenceNumber;
      this.classValue = classValue;
   }

   @Override
   public void serializeMessage(PacketWriter writer) {
      writer.writeInt(this.tag);
      writer.writeInt(this.crypto);
      writer.writeInt(this.keyPos);
      writer.writeByte(this.chunkType);
      writer.writeByte(this.chunkFlags);
      // With this size field the fixed header is 16 bytes after the type byte.
      writer.writeShort(this.payloadSize);
      // The same threshold as reading, 8 or more, so a written pair is always read back.
      if (this.payloadSize >= 8) {
         writer.writeInt(this.sequenceNumber);
         writer.writeInt(this.classValue);
      }

      // An empty body adds nothing after the header.
      if (this.unParsedPayload.length > 0) {
         writer.writeBytes(this.unParsedPayload);
      }

   }

   @Override
   public void deserializeMessage(PayloadReader reader) {
      this.tag = reader.readUnsignedInt();
      this.crypto = reader.readUnsignedInt();
      this.keyPos = reader.readUnsignedInt();
      this.chunkType = reader.buffer.get();
      this.chunkFlags = reader.buffer.get();
      this.payloadSize = reader.readUnsignedShort();
      if (this.payloadSize >= 8) {
         this.sequenceNumber = reader.readUnsignedInt();
         this.classValue = reader.readUnsignedInt();
      } else {
         // Sizes under 8 carry no sequence or class words, so both read as 0.
         this.sequenceNumber = 0L;
         this.classValue = 0L;
      }

      // An empty remainder leaves the body empty and payloadType unchanged.
      if (reader.buffer.remaining() > 0) {
         if (this.chunkFlags == 1) {
            this.payloadType = reader.buffer.get();
            if (reader.buffer.remaining() > 0) {
               this.unParsedPayload = reader.readRemainingBytes();
            } else {
               this.unParsedPayload = new byte[0];
            }
         } else {
            this.unParsedPayload = reader.readRemainingBytes();
         }
      } else {
         this.unParsedPayload = new byte[0];
      }

   }

   public long getTag() {
      return this.tag;
   }

   public long getCrypto() {
      return this.crypto;
   }

   public long getKeyPos() {
      return this.keyPos;
   }

   public byte getChunkType() {
      return this.chunkType;
   }

   public byte getChunkFlags() {
      return this.chunkFlags;
   }

   public int getPayloadSize() {
      return this.payloadSize;
   }

   public long getSequenceNumber() {
      return this.sequenceNumber;
   }

   public long getClassValue() {
      return this.classValue;
   }

   public byte getPayloadType() {
      return this.payloadType;
   }

   public void setUnParsedPayload(byte[] unParsedPayload) {
      this.unParsedPayload = unParsedPayload;
   }

   public byte[] getUnParsedPayload() {
      return this.unParsedPayload;
   }

   public int getExpectedWriteMessageSize() {
      // 17 is the type byte plus the 16 fixed header bytes; the 8 counts the sequence and class
      // words.
      return 17 + this.unParsedPayload.length + (this.payloadSize > 4 ? 8 : 0);
   }
}
