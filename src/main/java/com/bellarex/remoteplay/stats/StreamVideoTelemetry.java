/*
 * Keeps process-wide video stream counters in static AtomicLongs, so any thread can add to them
 * without locks. Each accumulate method adds a received and a missed count to one pair; the frame
 * and byte notes add to single totals. isEnabled ties recording to tinylog's debug level, but the
 * add methods do not check it themselves. Nothing here resets the totals.
 */
package com.bellarex.remoteplay.stats;

import java.util.concurrent.atomic.AtomicLong;

import org.tinylog.Logger;

/**
 * Running totals of the video stream's received and missed frames, packets and units, kept only
 * while debug logging is on.
 */
public final class StreamVideoTelemetry {
    public static final AtomicLong congestionUnitsReceived = new AtomicLong();
    public static final AtomicLong congestionUnitsMissed = new AtomicLong();
    public static final AtomicLong packetsReceived = new AtomicLong();
    public static final AtomicLong packetsMissed = new AtomicLong();
    public static final AtomicLong unitsReceived = new AtomicLong();
    public static final AtomicLong unitsMissed = new AtomicLong();
    public static final AtomicLong framesAdvanced = new AtomicLong();
    public static final AtomicLong framesLost = new AtomicLong();
    public static final AtomicLong streamChannelBytes = new AtomicLong();

    private StreamVideoTelemetry() {}

    /**
     * True only while tinylog's debug level is active, letting callers skip counting otherwise.
     */
    public static boolean isEnabled() {
        return Logger.isDebugEnabled();
    }

    /**
     * The two adds are separate, so a reader may briefly see one updated without the other.
     */
    public static void accumulateCongestionUnits(int received, int missed) {
        congestionUnitsReceived.addAndGet(received);
        congestionUnitsMissed.addAndGet(missed);
    }

    public static void accumulatePacketGeneration(int received, int missed) {
        packetsReceived.addAndGet(received);
        packetsMissed.addAndGet(missed);
    }

    public static void accumulateUnitGeneration(int received, int missed) {
        unitsReceived.addAndGet(received);
        unitsMissed.addAndGet(missed);
    }

    /**
     * A frame advance outside congestion handling: delta frames onward, or one lost frame.
     */
    public static void noteNonCongestionFrameAdvance(int delta, boolean lost) {
        // A lost frame counts once whatever delta is: (5, false) adds 5 to framesAdvanced, (5,
        // true) adds 1 to framesLost.
        if (lost) {
            framesLost.incrementAndGet();
        } else {
            framesAdvanced.addAndGet(delta);
        }
    }

    public static void noteStreamChannelBytes(int bytes) {
        streamChannelBytes.addAndGet(bytes);
    }
}
