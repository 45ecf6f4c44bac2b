/*
 * Immutable pair of counts that VideoFrameAssembler queues about once per second.
 */
package com.bellarex.remoteplay;

public final class CongestionSample {
    public final int unitsReceived;
    /**
     * Holds the summed missed units of dropped frames, not a frame count.
     */
    public final int framesMissed;

    CongestionSample(int unitsReceived, int framesMissed) {
        this.unitsReceived = unitsReceived;
        this.framesMissed = framesMissed;
    }
}
