/*
 * Collects the source and forward-error-correction units of one video frame, rebuilds missing
 * source units with a Cauchy Reed-Solomon codec once enough units have arrived, and joins the
 * source payloads into one frame. Callers feed units through addVideoFrameData until it reports
 * ready, then call either getVideoFrameData form, which runs recovery on demand before copying.
 * Each source unit starts with a 2-byte prefix that is stripped on output, and finalFrameSize sums
 * the stored lengths including those prefixes. The shared counters also feed telemetry,
 * diagnostics and the H.264/H.265 random access check on the first unit.
 */
package com.bellarex.remoteplay.handler.video;

import com.bellarex.jerasure.CauchyReedSolomonCodec;
import com.bellarex.remoteplay.stats.StreamVideoTelemetry;
import com.bellarex.remoteplay.util.ByteUtil;

import java.nio.ByteBuffer;

public final class VideoFrameData {
    private final int frameId;
    /**
     * Source plus FEC units; it bounds every unitId the add methods accept.
     */
    private final int totalExpectedUnits;
    private final int expectedSourceUnits;
    private final int expectedFecUnits;
    /**
     * Fixed size of every unit buffer, including the 2-byte prefix; the codec decodes whole
     * buffers of this size.
     */
    private final int bufferSizePerUnit;
    private final int adaptiveStreamIndex;
    /**
     * Source unit buffers indexed by unitId; a null slot means not received, and recovery fills
     * the missing ones.
     */
    private final byte[][] data;
    /**
     * FEC unit buffers indexed by unitId minus expectedSourceUnits.
     */
    private final byte[][] coding;
    /**
     * Bytes actually held per source unit, prefix included; the output methods copy this many
     * minus 2.
     */
    private final int[] realSizePerData;
    /**
     * Marks units reported through addVirtualVideoFrameCongestionData with empty arrays, kept
     * apart from data and coding.
     */
    private final byte[][] totalData;
    private int sourceUnitsReceived = 0;
    private int fecUnitsReceived = 0;
    private int totalUnitsReceived = 0;
    /**
     * Sum of realSizePerData over stored source units, prefixes included; recovery adds the
     * lengths of rebuilt units.
     */
    private int finalFrameSize;
    private boolean isReady;
    private boolean overlayUnitGenContributed;
    /**
     * Set after a successful decode so later getVideoFrameData calls skip recovery.
     */
    private boolean recovered;

    public VideoFrameData(int frameId, int expectedSourceUnits, int expectedFecUnits, int bufferSizePerUnit, int adaptiveStreamIndex) {
        this.frameId = frameId;
        this.totalExpectedUnits = expectedSourceUnits + expectedFecUnits;
        this.expectedSourceUnits = expectedSourceUnits;
        this.expectedFecUnits = expectedFecUnits;
        this.bufferSizePerUnit = bufferSizePerUnit;
        this.adaptiveStreamIndex = adaptiveStreamIndex;
        this.data = new byte[this.expectedSourceUnits][];
        this.coding = new byte[this.expectedFecUnits][];
        this.realSizePerData = new int[this.expectedSourceUnits];
        this.totalData = new byte[this.totalExpectedUnits][];
    }

    /**
     * Copies one unit into a fresh full-size buffer and returns whether enough units exist for
     * output. Out-of-range ids, lengths above bufferSizePerUnit and duplicates return false and
     * change nothing; source units need at least 2 bytes for the prefix. Example: with 4 source
     * and 2 FEC expected, after 3 source and 1 FEC units 3 + 1 >= 4, so it returns true and
     * recovery can rebuild the last source unit.
     */
    public final boolean addVideoFrameData(byte[] data, int dataLength, int unitId) {
        if (unitId < 0 || unitId >= this.totalExpectedUnits) {
            return false;
        }

        if (dataLength < 0 || dataLength > this.bufferSizePerUnit) {
            return false;
        }

        if (unitId < this.expectedSourceUnits) {
            if (dataLength < 2) {
                return false;
            }
            if (this.data[unitId] != null) {
                return false;
            }
            // Allocated at full size rather than dataLength, so the codec sees equal-length
            // zero-padded buffers.
            this.data[unitId] = new byte[this.bufferSizePerUnit];
            System.arraycopy(data, 0, this.data[unitId], 0, dataLength);
            this.realSizePerData[unitId] = dataLength;
            this.finalFrameSize += dataLength;
            this.sourceUnitsReceived++;
            this.totalUnitsReceived++;
        } else {
            final int relativeCodingIndex = unitId - this.expectedSourceUnits;
            if (relativeCodingIndex < 0 || relativeCodingIndex >= this.expectedFecUnits) {
                return false;
            }

            if (this.coding[relativeCodingIndex] != null) {
                return false;
            }
            this.coding[relativeCodingIndex] = new byte[this.bufferSizePerUnit];
            System.arraycopy(data, 0, this.coding[relativeCodingIndex], 0, dataLength);
            this.fecUnitsReceived++;
            this.totalUnitsReceived++;
        }

        // Ready once received units of either kind reach the source count, because any
        // expectedSourceUnits units are enough for an erasure decode.
        this.isReady = this.expectedSourceUnits == this.sourceUnitsReceived || this.sourceUnitsReceived + this.fecUnitsReceived >= this.expectedSourceUnits;
        return this.isReady;
    }

    /**
     * Counts a unit as received for loss accounting without any payload; it leaves the source and
     * FEC counters and isReady alone, so it only affects getTotalReceivedUnits, getMissedUnits and
     * packet telemetry. Repeated ids are ignored and the count is capped at totalExpectedUnits.
     */
    public final void addVirtualVideoFrameCongestionData(int dataLength, int unitId) {
        if (unitId < 0 || unitId >= this.totalExpectedUnits) {
            return;
        }

        if (dataLength < 0 || dataLength > this.bufferSizePerUnit) {
            return;
        }

        if (unitId < this.expectedSourceUnits) {
            if (this.totalData[unitId] != null) {
                return;
            }

            this.totalData[unitId] = new byte[0];
            if (this.totalUnitsReceived < this.totalExpectedUnits) {
                this.totalUnitsReceived++;
            }
        } else {
            final int relativeCodingIndex = unitId - this.expectedSourceUnits;
            if (relativeCodingIndex < 0 || relativeCodingIndex >= this.expectedFecUnits) {
                return;
            }

            if (this.totalData[unitId] != null) {
                return;
            }

            this.totalData[unitId] = new byte[0];
            if (this.totalUnitsReceived < this.totalExpectedUnits) {
                this.totalUnitsReceived++;
            }
        }
    }

    public final boolean isReady() {
        return this.isReady;
    }

    public final int getTotalReceivedUnits() {
        return this.totalUnitsReceived;
    }

    public final int getMissedUnits() {
        return Math.max(this.totalExpectedUnits - this.totalUnitsReceived, 0);
    }

    public final int getSourceUnitsReceivedCount() {
        return this.sourceUnitsReceived;
    }

    public final int getSourceUnitsMissedCount() {
        return Math.max(0, this.expectedSourceUnits - this.sourceUnitsReceived);
    }

    /**
     * Records packet and unit loss into the telemetry counters (guarded so repeated calls do not double-count).
     */
    public final void contributeUnitGenerationOnce() {
        if (!StreamVideoTelemetry.isEnabled()) {
            return;
        }
        if (overlayUnitGenContributed) {
            return;
        }
        overlayUnitGenContributed = true;
        // Packet loss counts every received unit, FEC and virtual ones included, capped at the
        // source count, while unit loss counts only real source units. Example: 4 source expected
        // with 3 source and 2 FEC received gives packets (4, 0) and units (3, 1).
        StreamVideoTelemetry.accumulatePacketGeneration(
            Math.min(this.totalUnitsReceived, this.expectedSourceUnits),
            Math.max(0, this.expectedSourceUnits - this.totalUnitsReceived)
        );
        StreamVideoTelemetry.accumulateUnitGeneration(
            this.sourceUnitsReceived,
            Math.max(0, this.expectedSourceUnits - this.sourceUnitsReceived)
        );
    }

    public final int getFrameId() {
        return this.frameId;
    }

    public final int getAdaptiveStreamIndex() {
        return this.adaptiveStreamIndex;
    }

    /**
     * Appends the payload to videoData, units in order with their 2-byte prefixes dropped; it
     * returns false without writing if recovery is needed and fails. The buffer needs room for
     * finalFrameSize minus 2 per source unit.
     */
    public final boolean getVideoFrameData(ByteBuffer videoData) {
        final boolean bForwardErrorCorrectionFinished;
        // Recovery runs only when source units are missing and were not rebuilt yet; it must finish
        // before reading, because data still holds null slots until then.
        if (!this.recovered && this.sourceUnitsReceived < this.expectedSourceUnits) {
            bForwardErrorCorrectionFinished = performForwardErrorCorrection();
            if (!bForwardErrorCorrectionFinished) {
                return false;
            }
        }

        if (this.finalFrameSize < 0) {
            return false;
        }

        for (int i = 0; i < this.expectedSourceUnits; ++i) {
            final int realLength = this.realSizePerData[i] - 2;
            videoData.put(this.data[i], 2, realLength);
        }
        return true;
    }

    /**
     * Same assembly as the ByteBuffer form but into an exact-size array, or null when recovery
     * fails. Example: units of 100, 100 and 50 bytes give finalFrameSize 250 and an array of 250 -
     * 6 = 244 bytes.
     */
    public final byte[] getVideoFrameData() {
        final boolean bForwardErrorCorrectionFinished;
        if (!this.recovered && this.sourceUnitsReceived < this.expectedSourceUnits) {
            bForwardErrorCorrectionFinished = performForwardErrorCorrection();
            if (!bForwardErrorCorrectionFinished) {
                return null;
            }
        }

        if (this.finalFrameSize < 0) {
            return null;
        }

        final byte[] finalData = new byte[this.finalFrameSize - (this.expectedSourceUnits << 1)];
        int offset = 0;
        for (int i = 0; i < this.expectedSourceUnits; ++i) {
            final int realLength = this.realSizePerData[i] - 2;
            System.arraycopy(this.data[i], 2, finalData, offset, realLength);
            offset += realLength;
        }
        return finalData;
    }

    /**
     * position counts from the start of the first source unit's payload, after its prefix.
     */
    public final boolean isKeyFrame(int position, byte key) {
        if (this.data[0][position + 2] == key) {
            return true;
        }
        return false;
    }

    /**
     * H.264: IDR slice (5). H.265: IRAP slice (16..23) per ITU-T H.265 NAL unit types.
     */
    public final boolean isRandomAccessPoint(boolean isH265) {
        final byte[] payload = this.data[0];
        if (payload == null) {
            return false;
        }
        // Limits the scan to the received length so the zero padding at the buffer tail is not
        // searched.
        final int sliceEnd = Math.min(payload.length, Math.max(this.realSizePerData[0], 0));
        // Starts past the 2-byte prefix.
        int search = 2;
        while (true) {
            final int nalStart = nextNalUnitHeader(payload, search, sliceEnd);
            if (nalStart < 0) {
                break;
            }
            final int b = payload[nalStart] & 0xFF;
            if (isH265) {
                // H.265 carries the type in bits 1..6 of the first header byte; the first NAL with
                // type 0..31 decides the answer and higher types are skipped.
                final int nalType = (b >> 1) & 0x3F;
                if (nalType <= 31) {
                    if (nalType >= 16 && nalType <= 23) {
                        return true;
                    }
                    return false;
                }
            } else {
                // H.264 carries the type in the low 5 bits; type 5 answers true, types 1..4 answer
                // false, and any other type is passed over.
                final int nalType = b & 0x1F;
                if (nalType == 5) {
                    return true;
                }
                if (nalType > 0 && nalType <= 4) {
                    return false;
                }
            }
            // Resumes at the header byte so the search finds the next start code after it.
            search = nalStart;
        }
        return false;
    }

    /**
     * One-line summary of the frame's state and first payload bytes for diagnostics.
     */
    public final String describeForDiagnostics() {
        final StringBuilder builder = new StringBuilder(128);
        builder.append("frameId=").append(this.frameId)
                .append(", adaptiveStreamIndex=").append(this.adaptiveStreamIndex)
                .append(", size=").append(this.finalFrameSize - (this.expectedSourceUnits << 1))
                .append(", sourceUnits=").append(this.sourceUnitsReceived).append('/').append(this.expectedSourceUnits)
                .append(", fecUnits=").append(this.fecUnitsReceived).append('/').append(this.expectedFecUnits)
                .append(", startCode=").append(this.isValidFrame())
                .append(", head=");
        if (this.data[0] == null) {
            builder.append("none");
        } else {
            final byte[] frameData = this.data[0];
            // Prints at most 12 payload bytes, indexes 2 to 13, after skipping the prefix.
            final int headLength = Math.min(frameData.length, 14);
            for (int i = 2; i < headLength; ++i) {
                if (i > 2) {
                    builder.append(' ');
                }
                builder.append(String.format("%02x", frameData[i]));
            }
        }
        return builder.toString();
    }

    /**
     * True when the first source unit's payload opens with the 4-byte start code 00 00 00 01; an
     * absent first unit throws, and the catch turns that into false.
     */
    public final boolean isValidFrame() {
        try {
            if (this.data[0].length > 6) {
                if (this.data[0][2] == 0 && this.data[0][3] == 0 && this.data[0][4] == 0 && this.data[0][5] == 1) {
                    return true;
                }
            }
        } catch (final Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Static: clears the cache inside CauchyReedSolomonCodec, which affects recovery for every
     * frame, not just this one.
     */
    public static void cleanUpVideoFrameData() {
        CauchyReedSolomonCodec.clearCauchyReedSolomonCodecCache();
    }

    /**
     * Returns the index right after the next 3-byte (00 00 01) or 4-byte (00 00 00 01) start code
     * at or after offset, or -1 if none. Example: 00 00 00 01 at index 2 returns 6. The i + 3 <
     * end bound keeps all four reads below end.
     */
    private static int nextNalUnitHeader(final byte[] data, int offset, final int end) {
        for (int i = Math.max(offset, 0); i + 3 < end; ++i) {
            if (data[i] == 0 && data[i + 1] == 0) {
                if (data[i + 2] == 1) {
                    return i + 3;
                }
                if (data[i + 2] == 0 && data[i + 3] == 1 && i + 4 < end) {
                    return i + 4;
                }
            }
        }
        return -1;
    }

    /**
     * Rebuilds missing source units through the codec, then takes their lengths from the prefix.
     * It returns false when more units are missing than FEC units exist, or when none are missing.
     */
    private boolean performForwardErrorCorrection() {
        final int erasureCount = this.totalExpectedUnits - (this.sourceUnitsReceived + this.fecUnitsReceived);
        if (erasureCount > this.expectedFecUnits) {
            return false;
        }

        if (erasureCount <= 0) {
            return false;
        }

        final int[] erasures = new int[erasureCount + 1]; // + 1 for termination index -1
        // Example: 4 source and 2 FEC with units 3 and 5 missing gives erasureCount 2 and erasures
        // {3, 5, -1}.
        int missingIndex = 0;
        for (int i = 0; i < this.totalExpectedUnits; ++i) {
            if (i < this.expectedSourceUnits) {
                if (this.data[i] == null) {
                    if (missingIndex < erasures.length) {
                        // The zeroed buffer gives the decoder a slot to write the rebuilt unit
                        // into.
                        this.data[i] = new byte[this.bufferSizePerUnit];
                        erasures[missingIndex] = i;
                        ++missingIndex;
                    }
                }
            } else {
                final int relativeCodingIndex = i - this.expectedSourceUnits;
                if (relativeCodingIndex < this.expectedFecUnits && this.coding[relativeCodingIndex] == null) {
                    if (missingIndex < erasures.length) {
                        erasures[missingIndex] = i;
                        ++missingIndex;
                    }
                }
            }
        }

        // -1 marks the end of the erasure list for the decoder.
        erasures[erasures.length - 1] = -1;

        boolean success = false;

        try {
            final CauchyReedSolomonCodec codec = CauchyReedSolomonCodec.getCauchyReedSolomonCodec(
                this.expectedSourceUnits,
                this.expectedFecUnits,
                this.bufferSizePerUnit
            );
            // Decodes in place into the data and coding arrays; any exception leaves success
            // false.
            success = codec.decode(
                this.data,
                this.coding,
                erasures
            );
        } catch (Exception ignored) {}

        for (int i = 0; i < erasures.length - 1; ++i) {
            final int missingUnit = erasures[i];
            if (missingUnit < this.expectedSourceUnits) {
                // The prefix holds bufferSizePerUnit minus the unit's length, so subtracting it
                // gives the length back; for example, buffer 1200 and prefix 200 give 1000.
                int dataLength = this.bufferSizePerUnit - ByteUtil.shortByteArrayToUnsignedShort(this.data[missingUnit][0], this.data[missingUnit][1]);
                // An out-of-range length fails the whole recovery and leaves recovered false.
                if (dataLength < 2 || dataLength > this.bufferSizePerUnit) {
                    return false;
                }
                this.realSizePerData[missingUnit] = dataLength;
                this.finalFrameSize += dataLength;
            }
        }
        this.recovered = success;
        return success;
    }
}
