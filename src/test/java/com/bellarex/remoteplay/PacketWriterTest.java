/*
 * PacketWriter, created with 2, must grow to 9 bytes, big-endian and keeping low bits: 0x12345
 * gives 23 45, 0x1_0102_0304L gives 01 02 03 04.
 */
package com.bellarex.remoteplay;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class PacketWriterTest {

    @Test
    void writesBigEndianAndDropsHighBitsWhileGrowing() {
        PacketWriter writer = new PacketWriter(2);
        writer.writeByte((byte) 0x7f);
        writer.writeShort(0x12345);
        writer.writeInt(0x1_0102_0304L);
        writer.writeBytes(new byte[]{9, 8});
        assertArrayEquals(new byte[]{0x7f, 0x23, 0x45, 1, 2, 3, 4, 9, 8}, writer.buffer.toByteArray());
    }
}
