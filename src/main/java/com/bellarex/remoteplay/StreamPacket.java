/*
 * Holds the fields of a stream packet and writes them in a fixed order with write. The default
 * constructor gives a zeroed 20-byte key and auth key with type 0. The five-argument constructor
 * sets one type constant, four zero extra bytes and extraLength 0. The seven-argument constructor
 * sets another type constant and caller-supplied extra data.
 */
package com.bellarex.remoteplay;

public final class StreamPacket {
   public long type;
   public byte[] key;
   public byte[] nonce;
   public byte[] authKey;
   public byte[] iv;
   public int sequence;
   public int flags;
   public long timestamp;
   public byte[] extra;
   /**
    * Written as given by write; nothing checks it against extra.length.
    */
   public int extraLength;
   public byte[] reserved;

   public StreamPacket() {
      this.nonce = new byte[12];
      this.iv = new byte[12];
      this.reserved = new byte[2];
      this.key = new byte[20];
      this.authKey = new byte[20];
      this.extra = new byte[4];
   }

   public StreamPacket(byte[] key, byte[] authKey, int sequence, int flags, long timestamp) {
      this.nonce = new byte[12];
      this.iv = new byte[12];
      this.reserved = new byte[2];
      this.type = 100663296L;
      this.key = key;
      this.authKey = authKey;
      this.sequence = sequence;
      this.flags = flags;
      this.timestamp = timestamp;
      this.extra = new byte[4];
      this.extraLength = 0;
   }

   public StreamPacket(byte[] key, byte[] authKey, int sequence, int flags, long timestamp, byte[] extra, int extraLength) {
      this.nonce = new byte[12];
      this.iv = new byte[12];
      this.reserved = new byte[2];
      this.type = 117440512L;
      this.key = key;
      this.authKey = authKey;
      this.sequence = sequence;
      this.flags = flags;
      this.timestamp = timestamp;
      this.extra = extra;
      this.extraLength = extraLength;
   }

   /**
    * The order is type, key, nonce, auth key, iv, sequence, flags, timestamp (most significant
    * byte first), extra, extraLength and reserved. key, authKey and extra are written at whatever
    * length they have. A timestamp of 258 is written as six zero bytes followed by 1 and 2.
    */
   public final void write(PacketWriter buffer) {
      buffer.writeInt(this.type);
      buffer.writeBytes(this.key);
      buffer.writeBytes(this.nonce);
      buffer.writeBytes(this.authKey);
      buffer.writeBytes(this.iv);
      buffer.writeShort(this.sequence);
      buffer.writeShort(this.flags);
      // timestamp as 8 big-endian bytes
      buffer.buffer.writeLong((byte)((int)(this.timestamp >> 56)), (byte)((int)(this.timestamp >> 48)), (byte)((int)(this.timestamp >> 40)), (byte)((int)(this.timestamp >> 32)), (byte)((int)(this.timestamp >> 24)), (byte)((int)((this.timestamp & 16711680L) >> 16)), (byte)((int)((this.timestamp & 65280L) >> 8)), (byte)((int)(this.timestamp & 255L)));
      buffer.writeBytes(this.extra);
      buffer.writeShort(this.extraLength);
      buffer.writeBytes(this.reserved);
   }
}
