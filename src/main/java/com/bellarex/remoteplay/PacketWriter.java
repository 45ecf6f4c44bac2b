/*
 * Builds a byte packet in an ExpandableByteArrayStream, writing multi-byte numbers big-endian,
 * most significant byte first.
 */
package com.bellarex.remoteplay;

public final class PacketWriter {

    public final ExpandableByteArrayStream buffer;

    public PacketWriter() {
        buffer = new ExpandableByteArrayStream();
    }

    public PacketWriter(int size) {
        buffer = new ExpandableByteArrayStream(size);
    }

    public void writeByte(byte b) {
        buffer.write(b);
    }

    public void writeShort(int value) {
        writeByte((byte) (value >> 8));
        writeByte((byte) value);
    }

    /**
     * Writes only the low 32 bits of value; e.g. 0x0A0B0C0D gives bytes 0A 0B 0C 0D, and any
     * higher bits are dropped.
     */
    public void writeInt(long value) {
        writeByte((byte) (value >> 24));
        writeByte((byte) ((value & 0x00FF0000) >> 16));
        writeByte((byte) ((value & 0x0000FF00) >> 8));
        writeByte((byte) (value & 0x000000FF));
    }

    public void writeBytes(byte[] b) {
        buffer.write(b, 0, b.length);
    }

}
