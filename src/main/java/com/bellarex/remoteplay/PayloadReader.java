/*
 * Cursor over a ByteBuffer that hands out byte runs and unsigned 16- and 32-bit values, each read
 * advancing the position; reset replaces the public buffer field, so reads use the latest buffer.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.util.ByteUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads big-endian values from a byte buffer.
 */
public final class PayloadReader {
    public ByteBuffer buffer;

    /**
     * wrap does not slice: with start 4, setPosition(0) moves back to data[0], before the payload
     * begins.
     */
    public PayloadReader(byte[] data, int start, int length) {
        buffer = ByteBuffer.wrap(data, start, length);
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    public PayloadReader(ByteBuffer buffer) {
        this.buffer = buffer;
        this.buffer.order(ByteOrder.BIG_ENDIAN);
    }

    public final void reset(byte[] data, int length) {
        buffer = ByteBuffer.wrap(data, 0, length);
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Throws BufferUnderflowException without moving if fewer than count bytes remain; a negative
     * count fails on the array allocation.
     */
    public final byte[] readBytes(int count) {
        byte[] data = new byte[count];
        buffer.get(data, 0, data.length);
        return data;
    }

    public final int readUnsignedShort() {
        // Bytes are read one at a time in argument order, so the buffer's order setting plays no
        // part; with one byte left, the first get advances before the second throws.
        return ByteUtil.shortByteArrayToUnsignedShort(buffer.get(), buffer.get());
    }

    public final long readUnsignedInt() {
        return ByteUtil.intByteArrayToUnsignedInt(buffer.get(), buffer.get(), buffer.get(), buffer.get());
    }

    /**
     * A copy of the bytes from the position to the limit; the position does not move.
     */
    public final byte[] toByteArray() {
        byte[] data = new byte[buffer.remaining()];
        // duplicate() shares the bytes but has its own position, which is why this buffer's
        // position stays put.
        buffer.duplicate().get(data);
        return data;
    }

    public final byte[] readRemainingBytes() {
        return readBytes(buffer.remaining());
    }

    public final void setPosition(int position) {
        buffer.position(position);
    }

    public final void skip(int offset) {
        buffer.position(buffer.position() + offset);
    }
}
