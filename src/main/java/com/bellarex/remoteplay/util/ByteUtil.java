/*
 * Static helpers that join byte arrays, pack and unpack big-endian integers, draw random bytes and
 * UUIDs, and write a header map as CRLF-ended UTF-8 lines. The methods keep no state of their own
 * apart from the one SecureRandom that getRandomBytes draws from.
 */
package com.bellarex.remoteplay.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

/**
 * Byte helpers; every multi-byte value is big-endian, as PayloadReader and PacketWriter are.
 */
public final class ByteUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private ByteUtil() {}

    /**
     * Sums every length first so the result is allocated once, then copies each part at a running
     * offset. With no parts the result is an empty array, and a null part throws
     * NullPointerException.
     */
    public static byte[] concatenateArrays(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }

    /**
     * The low four bytes of the value.
     */
    public static byte[] toIntByteArray(long value) {
        // Each shift keeps eight bits and anything above bit 31 is dropped, so 0x1_0000_0001L
        // gives {0, 0, 0, 1}.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * The low two bytes of the value.
     */
    public static byte[] toShortByteArray(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static int intByteArrayToInt(byte... bytes) {
        // Reads only the first four bytes and ignores any extra ones. Fewer than four bytes makes
        // ByteBuffer.wrap throw IndexOutOfBoundsException.
        return ByteBuffer.wrap(bytes, 0, 4).getInt();
    }

    public static long intByteArrayToUnsignedInt(byte... bytes) {
        // The mask widens the value without its sign, so {0xFF, 0xFF, 0xFF, 0xFE} reads as -2 and
        // comes back as 4294967294.
        return intByteArrayToInt(bytes) & 0xFFFFFFFFL;
    }

    public static int shortByteArrayToUnsignedShort(byte high, byte low) {
        // Masking each byte with 255 stops sign extension, so (0x80, 0x01) gives 32769 instead of
        // a negative value.
        return (high & 255) << 8 | (low & 255);
    }

    public static long longByteArrayToLong(byte... bytes) {
        return ByteBuffer.wrap(bytes, 0, 8).getLong();
    }

    public static byte[] getRandomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * A random UUID as its 16 bytes.
     */
    public static byte[] newUUID() {
        UUID uuid = UUID.randomUUID();
        // The high half is written before the low half, which yields the UUID's usual byte order.
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }

    /**
     * One "Name: value\r\n" line per header, the form getHttpHeaders reads back.
     */
    public static byte[] httpHeadersToByteArray(Map<String, String> headers) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Headers come out in the map's iteration order, with keys and values written as given
            // and nothing escaped.
            builder.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        return builder.toString().getBytes(StandardCharsets.UTF_8);
    }
}
