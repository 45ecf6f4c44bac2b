/*
 * Parses one video packet from a PayloadReader into header fields plus raw payload bytes, picking
 * one of two wire layouts by the useTakion20 flag given at construction. deserializeMessage sends
 * the reader to the new or legacy parser; both read the same logical fields in a fixed order and
 * differ only in the leading header words. Bit 4 of the inherited originalValue marks an extended
 * header whose three bytes are skipped before the payload. Callers read the results through the
 * getters after deserialization.
 */
package com.bellarex.remoteplay.message.video;

import com.bellarex.remoteplay.PacketWriter;
import com.bellarex.remoteplay.PayloadReader;
import com.bellarex.remoteplay.message.MessageBase;

public class VideoMessage extends MessageBase {

    private int packetId, frameId, unitIndex, totalUnitsInFrame, fecUnitsInFrame;
    private byte codec, adaptiveStreamIndex;
    private long keyPos;
    private byte[] videoPayload;

    /**
     * The flag goes to the base class and later decides which layout deserializeMessage parses.
     */
    public VideoMessage(boolean useTakion20) {
        super((byte) 0x2, (byte) 0x0, useTakion20);
    }

    @Override
    public void serializeMessage(PacketWriter writer) {
    }

    @Override
    public void deserializeMessage(PayloadReader reader) {
        if (useTakion20) {
            deserializeMessageNew(reader);
        } else {
            deserializeMessageLegacy(reader);
        }
    }

    /**
     * In this layout, two skipped 16-bit words come first, then a 32-bit packet id, then a third
     * skipped word before the frame id. Every read advances the reader, so the order of these
     * calls must match the wire layout exactly.
     */
    private void deserializeMessageNew(PayloadReader reader) {
        boolean extendedHeader = ((originalValue >> 4) & 0x1) != 0;

        // First unknown 16 bits
        reader.readUnsignedShort();

        // Second unknown 16 bits
        reader.readUnsignedShort();

        packetId = (int) reader.readUnsignedInt();

        // Another unknown 16 bits
        reader.readUnsignedShort();

        frameId = reader.readUnsignedShort();

        // This packed 32-bit word holds the unit index in bits 21–31, the total units minus one in
        // bits 10–20 and the FEC units in bits 0–9. For example, 0x00200C02 gives unit 1, total 4
        // and FEC 2.
        long unitAndTotalInfo = reader.readUnsignedInt() & 0xFFFFFFFFL;
        unitIndex = (int) ((unitAndTotalInfo >> 21) & 0x7FF);
        totalUnitsInFrame = (int) ( ((unitAndTotalInfo >> 10) & 0x7FF) + 1);
        fecUnitsInFrame = (int) (unitAndTotalInfo & 0x3FF);

        codec = reader.buffer.get();

        // skip unused header bytes
        reader.skip(4);

        keyPos = reader.readUnsignedInt();

        // skip unused header bytes
        reader.skip(2);

        // Only the top three bits of this byte hold the stream index, so the value is 0–7.
        adaptiveStreamIndex = (byte) ((reader.buffer.get() & 0xFF) >> 5 & 0x7);

        if (extendedHeader) {
            // skip the extended header bytes
            reader.skip(3);
        }

        // An empty tail still gives a zero-length array, so the payload is non-null after parsing.
        if (reader.buffer.remaining() > 0) {
            videoPayload = reader.readRemainingBytes();
        } else {
            videoPayload = new byte[0];
        }
    }

    /**
     * In this layout, the packet id is 16 bits and is the first field read, with no skipped words
     * before it. From the frame id on, the reads match the new layout.
     */
    private void deserializeMessageLegacy(PayloadReader reader) {
        boolean extendedHeader = ((originalValue >> 4) & 0x1) != 0;

        packetId = reader.readUnsignedShort();
        frameId = reader.readUnsignedShort();

        long unitAndTotalInfo = reader.readUnsignedInt();
        unitIndex = (int) ((unitAndTotalInfo >> 21) & 0x7FF);
        totalUnitsInFrame = (int) ( ((unitAndTotalInfo >> 10) & 0x7FF) + 1);
        fecUnitsInFrame = (int) (unitAndTotalInfo & 0x3FF);

        codec = reader.buffer.get();

        // skip unused header bytes
        reader.skip(4);

        keyPos = reader.readUnsignedInt();

        // skip unused header bytes
        reader.skip(2);

        adaptiveStreamIndex = (byte) ((reader.buffer.get() & 0xFF) >> 5);

        if (extendedHeader) {
            // skip the extended header bytes
            reader.skip(3);
        }

        if (reader.buffer.remaining() > 0) {
            videoPayload = reader.readRemainingBytes();
        } else {
            videoPayload = new byte[0];
        }
    }

    public int getPacketId() {
        return packetId;
    }

    public int getFrameId() {
        return frameId;
    }

    /**
     * Overwrites the parsed frame id, so later getFrameId calls return the caller's value.
     */
    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public int getTotalUnitsInFrame() {
        return totalUnitsInFrame;
    }

    public int getFecUnitsInFrame() {
        return fecUnitsInFrame;
    }

    public byte getCodec() {
        return codec;
    }

    public byte getAdaptiveStreamIndex() {
        return adaptiveStreamIndex;
    }

    public long getKeyPos() {
        return keyPos;
    }

    public byte[] getVideoPayload() {
        return videoPayload;
    }
}
