package com.bellarex.remoteplay.stats;

public final class FrameIdDistance {

    private FrameIdDistance() {}

    /**
     * How far the next expected frame id moved from before to after, across the 16-bit wrap
     * (65535 to 1 is 2). A move back gives a negative value, and -1 (no frame expected yet) on
     * either side gives 0.
     */
    public static int forwardExpectedDelta(int before, int after) {
        if (before < 0 || after < 0) {
            return 0;
        }
        int delta = (after - before) & 0xFFFF;
        // Deltas of 0x8000 or more count as backward; e.g. 1 to 65535 gives 65534, which is
        // returned as -2.
        return delta < 0x8000 ? delta : delta - 0x10000;
    }
}
