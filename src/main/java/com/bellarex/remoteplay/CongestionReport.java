/*
 * Immutable pair of counts, received and lost frames, for one statistics window.
 */
package com.bellarex.remoteplay;

public final class CongestionReport {
    public final int receivedFrames;
    public final int lostFrames;

    CongestionReport(int receivedFrames, int lostFrames) {
        this.receivedFrames = receivedFrames;
        this.lostFrames = lostFrames;
    }
}
