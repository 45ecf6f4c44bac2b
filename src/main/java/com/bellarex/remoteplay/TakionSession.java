/*
 * Per-session state whose sequence numbers use the instance lock and whose offsets use a private
 * lock, so neither blocks the other.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$StreamInfoPayload;

public final class TakionSession {
    public final long remoteTag;
    private final long localTag;
    private volatile long sequenceNumber;
    private long nextOffset;
    private final Object lock = new Object();

    public Takion$StreamInfoPayload streamInfo;
    public SessionKeys videoKeys;
    public SessionKeys audioKeys;
     public volatile int stage;

    public synchronized long nextSequenceNumber() {
         final long sequenceNumber = this.sequenceNumber;
         this.sequenceNumber++;
         return sequenceNumber;
    }

    public synchronized long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Hands out offsets in steps of 16 and wraps to 0 when the next step would pass 2^32: from
     * 0xFFFFFFF0 it returns that value, and the following call returns 0.
     */
    public long nextCounter() {
        synchronized (lock) {
            long oldValue = nextOffset;

            // wrap around before the offset leaves the 32-bit range
            if (oldValue + 16L > 0x1_0000_0000L) {
                oldValue = 0L;
                nextOffset = 0L;
            }

            nextOffset += 16L;
            return oldValue;
        }
    }

    public TakionSession(final long localTag,
                          final long remoteTag) {
        this.localTag = localTag;
        this.sequenceNumber = this.localTag;
        this.remoteTag = remoteTag;
        this.stage = 9;
    }

    /**
     * Sessions start at stage 9 and count as ready once stage reaches 20.
     */
    public boolean isReady() {
        return stage >= 20;
    }
}
