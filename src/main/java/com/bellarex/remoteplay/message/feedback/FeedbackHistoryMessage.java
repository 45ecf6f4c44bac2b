/*
 * Feedback history message, type 1 by default, whose serializeMessage writes a 16-bit sequence
 * number, a zero byte, keyPos, crypto and the payload, with eight zero bytes in front when
 * useTakion20 is set. setFeedbackMessageValues resets the crypto words and replaces the payload,
 * so setCryptoAndKeyPos and setEncryptedFeedbackPayload must follow it.
 * getExpectedWriteMessageSize reports the written length including the type byte.
 */
package com.bellarex.remoteplay.message.feedback;

import com.bellarex.remoteplay.PayloadReader;
import com.bellarex.remoteplay.PacketWriter;
import com.bellarex.remoteplay.message.MessageBase;

public class FeedbackHistoryMessage extends MessageBase {
   private int feedbackSequenceNumber;
   /**
    * Always 0; written as the byte after the sequence number.
    */
   private byte empty;
   private long keyPos;
   private long crypto;
   private byte[] feedbackHistoryPayload;

   public FeedbackHistoryMessage(boolean useTakion20) {
      super((byte)1, (byte)0, useTakion20);
   }

   /**
    * Takes the type and subtype from the caller, unlike the one-argument constructor, which uses
    * type 1.
    */
   public FeedbackHistoryMessage(byte type, byte subType, int feedbackSequenceNumber, boolean useTakion20) {
      super(type, subType, useTakion20);
      this.feedbackSequenceNumber = feedbackSequenceNumber;
      this.empty = 0;
      this.keyPos = 0L;
      this.crypto = 0L;
      this.feedbackHistoryPayload = new byte[0];
   }

   public void setFeedbackMessageValues(int feedbackSequenceNumber, byte[] feedbackPayload) {
      this.feedbackSequenceNumber = feedbackSequenceNumber;
      this.empty = 0;
      this.keyPos = 0L;
      this.crypto = 0L;
      this.feedbackHistoryPayload = feedbackPayload;
   }

   /**
    * Replaces only the payload, keeping the sequence number and crypto words set before.
    */
   public void setEncryptedFeedbackPayload(byte[] feedbackPayloadEnc) {
      this.feedbackHistoryPayload = feedbackPayloadEnc;
   }

   public void setCryptoAndKeyPos(long crypto, long keyPos) {
      this.crypto = crypto;
      this.keyPos = keyPos;
   }

   public byte[] getFeedbackHistoryPayload() {
      return this.feedbackHistoryPayload;
   }

   public int getExpectedWriteMessageSize() {
      if (this.useTakion20)
         return getExpectedWriteMessageSizeNew();
      else return this.getExpectedWriteMessageSizeLegacy();
   }

   private int getExpectedWriteMessageSizeLegacy() {
      // 12 is the type byte, the 2-byte sequence, the zero byte and two 4-byte words.
      return 12 + this.feedbackHistoryPayload.length;
   }

   // 20 header bytes including the type byte
   private int getExpectedWriteMessageSizeNew() {
      return 20 + this.feedbackHistoryPayload.length;
   }

   @Override
   public void serializeMessage(PacketWriter writer) {
      if (this.useTakion20){
         serializeMessageNew(writer);
      } else {
         serializeMessageLegacy(writer);
      }
   }

   private void serializeMessageLegacy(PacketWriter writer) {
      // keyPos is written before crypto here, the reverse of the audio header order.
      writer.writeShort(this.feedbackSequenceNumber);
      writer.writeByte(this.empty);
      writer.writeInt(this.keyPos);
      writer.writeInt(this.crypto);
      writer.writeBytes(this.feedbackHistoryPayload);
   }

   private void serializeMessageNew(PacketWriter writer) {
      // the new format starts with two zero words before the legacy fields
      writer.writeInt(0L);
      writer.writeInt(0L);
      writer.writeShort(this.feedbackSequenceNumber);
      writer.writeByte(this.empty);
      writer.writeInt(this.keyPos);
      writer.writeInt(this.crypto);
      writer.writeBytes(this.feedbackHistoryPayload);
   }

   @Override
   public void deserializeMessage(PayloadReader reader) {
   }
}
