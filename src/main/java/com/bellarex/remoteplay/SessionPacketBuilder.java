/*
 * Builds and parses the byte form of session packets. Each builder lays out a payload that begins
 * with the salt, wraps it in a RudpPacket of the matching PacketType, and passes it to serialize,
 * which writes it through a fresh PacketWriter. parsePacket goes the other way, reading through a
 * PayloadReader. The class keeps no state between calls.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.HexUtil;

public final class SessionPacketBuilder {

    public static RudpPacket parsePacket(byte[] packetBytes) {
        RudpPacket packet = new RudpPacket();
        // The reader covers the whole array from offset 0, so the caller passes exactly the
        // received bytes.
        packet.read(new PayloadReader(packetBytes, 0, packetBytes.length));
        return packet;
    }

    public static byte[] buildInitRequest(int salt, int tag) {
        // The payload is built as a hex string and then unhexlified: salt in short form, a fixed
        // byte run, tag in int form, then a fixed trailer.
        byte[] payload = HexUtil.unhexlify(
                HexUtil.hexlify(ByteUtil.toShortByteArray(salt))
                        + "0b0101000100"
                        + HexUtil.hexlify(ByteUtil.toIntByteArray(tag))
                        + "0582"
        );
        return serialize(new RudpPacket(PacketType.InitRequest, payload));
    }

    public static byte[] buildCookieRequest(int salt, int tag, byte[] cookie) {
        // Same layout as the init request with the cookie appended after the trailer, so the
        // cookie bytes go out unchanged at the end.
        byte[] payload = HexUtil.unhexlify(
                HexUtil.hexlify(ByteUtil.toShortByteArray(salt))
                        + "0b0101000100"
                        + HexUtil.hexlify(ByteUtil.toIntByteArray(tag))
                        + "0582"
                        + HexUtil.hexlify(cookie)
        );
        return serialize(new RudpPacket(PacketType.CookieRequest, payload));
    }

    public static byte[] buildSessionMessage(int salt, int tag, RequestPayload inner) {
        // The salt bytes appear twice, first in the outer header and again as the prefix of the
        // nested Message payload. Here the tag is in short form, not int form as in the init and
        // cookie requests.
        byte[] saltBytes = ByteUtil.toShortByteArray(salt);
        byte[] headerPayload = ByteUtil.concatenateArrays(saltBytes, ByteUtil.toShortByteArray(tag));
        // A Message packet carrying salt plus the inner payload sits inside a SessionMessage
        // packet whose own payload is salt plus tag.
        RudpPacket session = new RudpPacket(
                PacketType.SessionMessage,
                headerPayload,
                new RudpPacket(
                        PacketType.Message,
                        ByteUtil.concatenateArrays(saltBytes, inner.getPayload())
                )
        );
        return serialize(session);
    }

    public static byte[] buildConfirmation(int salt, int tag) {
        // Salt and tag, both in short form, followed by a fixed two-byte trailer.
        byte[] payload = HexUtil.unhexlify(
                HexUtil.hexlify(ByteUtil.toShortByteArray(salt))
                        + HexUtil.hexlify(ByteUtil.toShortByteArray(tag))
                        + "0092"
        );
        return serialize(new RudpPacket(PacketType.Confirmation, payload));
    }

    public static byte[] buildRandomMessage(int salt) {
        // Sixteen new random bytes form the tail after a fixed prefix, so each call yields a
        // different packet.
        String prefix = HexUtil.hexlify(ByteUtil.getRandomBytes(16));
        byte[] payload = ByteUtil.concatenateArrays(
                ByteUtil.toShortByteArray(salt),
                HexUtil.unhexlify("00000010000d0000" + prefix)
        );
        return serialize(new RudpPacket(PacketType.Message, payload));
    }

    public static byte[] buildDataMessage(int salt, byte[] packetData) {
        return serialize(new RudpPacket(
                PacketType.Message,
                ByteUtil.concatenateArrays(ByteUtil.toShortByteArray(salt), packetData)
        ));
    }

    public static byte[] serialize(RudpPacket packet) {
        PacketWriter writer = new PacketWriter();
        packet.write(writer);
        // A new writer per call means no bytes carry over from an earlier packet.
        return writer.buffer.toByteArray();
    }
}
