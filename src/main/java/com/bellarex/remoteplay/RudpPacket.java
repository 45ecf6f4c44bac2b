/*
 * Models a chain of RUDP packets linked through next. Each packet is an 8-byte header (size short,
 * fixed 4-byte value, type code short) followed by its payload. write emits the chain in order
 * into a PacketWriter. read fills this packet and appends new ones while the PayloadReader still
 * holds a full header.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.util.ByteUtil;

public final class RudpPacket {
   public byte[] payload;
   private int header;
   private PacketType type;
   public int typeCode;
   public RudpPacket next;

   public RudpPacket() {
      this.typeCode = 0;
   }

   public RudpPacket(PacketType type, byte[] payload) {
      this(type, payload, null);
   }

   public RudpPacket(PacketType type, byte[] payload, RudpPacket next) {
      // typeCode holds the type's code, which is sent as the last header short.
      this.typeCode = type.code;
      this.type = type;
      // A null payload, or one under 4 bytes, becomes four zero bytes.
      this.payload = payload != null && payload.length >= 4 ? payload : new byte[]{0, 0, 0, 0};
      this.next = next;
      // High bits 0xC000 combined with the total size; a 12-byte payload gives 20, so the header
      // is 0xC014.
      this.header = 0xc000 | 8 + this.payload.length;
   }

   public final void write(PacketWriter buffer) {
      RudpPacket current = this;

      while(true) {
         buffer.writeBytes(ByteUtil.toShortByteArray(current.header));
         buffer.writeBytes(ByteUtil.toIntByteArray(609166415L));
         buffer.writeBytes(ByteUtil.toShortByteArray(current.type.code));
         buffer.writeBytes(current.payload);
         if (current.next == null) {
            return;
         }

         current = current.next;
      }
   }

   public final void read(PayloadReader buffer) {
      RudpPacket current = this;

      while(true) {
         // the low 12 bits hold the packet size including the 8 byte header
         current.header = buffer.readUnsignedShort() & 0xfff;
         buffer.readUnsignedInt();
         current.typeCode = buffer.readUnsignedShort();
         current.type = PacketType.fromCode(current.typeCode);
         int bytesLeft = buffer.buffer.remaining();
         // The payload is cut to the bytes left, and a size of 8 or less leaves payload unset.
         int sizeToRead = Math.min(current.header - 8, bytesLeft);
         if (current.header > 8) {
            current.payload = buffer.readBytes(sizeToRead);
         }

         // Fewer than 8 remaining bytes cannot hold another header, so trailing bytes are ignored.
         if (buffer.buffer.remaining() < 8) {
            return;
         }

         current.next = new RudpPacket();
         current = current.next;
      }
   }
}
