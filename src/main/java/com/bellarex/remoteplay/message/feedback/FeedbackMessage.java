/*
 * Feedback message, type 6 by default, serialized with the same layout as FeedbackHistoryMessage:
 * a 16-bit sequence number, a zero byte, keyPos, crypto and the payload, with eight zero bytes in
 * front when useTakion20 is set. setFeedbackMessageValues clears the crypto words, so
 * setCryptoAndKeyPos must come after it; getExpectedWriteMessageSize gives the serialized length
 * including the type byte.
 */
package com.bellarex.remoteplay.message.feedback;

import com.bellarex.remoteplay.PayloadReader;
import com.bellarex.remoteplay.PacketWriter;
import com.bellarex.remoteplay.message.MessageBase;

public class FeedbackMessage extends MessageBase {
   private int feedbackSequenceNumber;
   private byte empty;
   private long keyPos;
   private long crypto;
   private byte[] feedbackPayload;

   public FeedbackMessage(boolean useTakion20) {
      super((byte) 6, (byte) 0, useTakion20);
   }

   /**
    * Type and subtype come from the caller; the payload starts empty, so the expected size is just
    * the header.
    */
   public FeedbackMessage(byte type, byte subType, int feedbackSequenceNumber, boolean useTakion20) {
      super(type, subType, useTakion20);
      this.feedbackSequenceNumber = feedbackSequenceNumber;
      this.empty = 0;
      this.keyPos = 0;
      this.crypto = 0;
      this.feedbackPayload = new byte[0];
   }

   public void setFeedbackMessageValues(int feedbackSequenceNumber, byte[] feedbackPayload) {
      this.feedbackSequenceNumber = feedbackSequenceNumber;
      this.empty = 0;
      this.keyPos = 0;
      this.crypto = 0;
      this.feedbackPayload = feedbackPayload;
   }

   /**
    * Both values are only written at serialize time, so call this before serializing.
    */
   public void setCryptoAndKeyPos(long crypto, long keyPos) {
      this.crypto = crypto;
      this.keyPos = keyPos;
   }

   public byte[] getFeedbackPayload() {
      return this.feedbackPayload;
   }

   public int getExpectedWriteMessageSize() {
      if (this.useTakion20)
         return getExpectedWriteMessageSizeNew();
      else
         return this.getExpectedWriteMessageSizeLegacy();
   }

   private int getExpectedWriteMessageSizeLegacy() {
      // 12 is the type byte, the 2-byte sequence, the zero byte and two 4-byte words; the newer
      // size adds the eight leading zero bytes.
      return 12 + this.feedbackPayload.length;
   }

   // 20 header bytes including the type byte
   private int getExpectedWriteMessageSizeNew() {
      return 20 + this.feedbackPayload.length;
   }

   @Override
   public void serializeMessage(PacketWriter writer) {
      if (this.useTakion20) {
         serializeMessageNew(writer);
      } else {
         serializeMessageLegacy(writer);
      }
   }

   private void serializeMessageLegacy(PacketWriter writer) {
      writer.writeShort(this.feedbackSequenceNumber);
      writer.writeByte(this.empty);
      // keyPos goes before crypto, the reverse of the audio header order.
      writer.writeInt(this.keyPos);
      writer.writeInt(this.crypto);
      writer.writeBytes(this.feedbackPayload);
   }

   private void serializeMessageNew(PacketWriter writer) {

      // the new format starts with two zero words before the legacy fields
      writer.writeInt(0L);
      writer.writeInt(0L);
      writer.writeShort(this.feedbackSequenceNumber);
      writer.writeByte(this.empty);
      writer.writeInt(this.keyPos);
      writer.writeInt(this.crypto);
      writer.writeBytes(this.feedbackPayload);
   }

   @Override
   public void deserializeMessage(PayloadReader reader) {
   }
}
