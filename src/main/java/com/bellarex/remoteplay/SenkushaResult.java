/*
 * Holds per-connection tags, MTUs, round-trip time and Takion version, and hands out sequence
 * numbers starting from the local tag.
 */
package com.bellarex.remoteplay;

/**
 * Per-connection state; rtt and MTUs are volatile for cross-thread reads, takionVersion is not.
 */
public final class SenkushaResult {
    /**
     * Fixed at construction; localTag is kept only as the starting sequence number and for
     * toString.
     */
    public final long remoteTag;
    private final long localTag;
    private volatile long sequenceNumber;

    public volatile int rtt;
    public volatile int inboundMtu;
    public volatile int outboundMtu;

    public int takionVersion;

    /**
     * Returns the current value, then increments it, so the first call yields localTag;
     * synchronized because volatile alone does not make the read-and-increment atomic.
     */
    public synchronized long nextSequenceNumber() {
        final long sequenceNumber = this.sequenceNumber;
        this.sequenceNumber++;

        return sequenceNumber;
    }

    /**
     * Sequence numbers start at localTag; takionVersion defaults to 7.
     */
    public SenkushaResult(final long localTag,
                          final long remoteTag) {
        this.localTag = localTag;
        this.sequenceNumber = this.localTag;
        this.remoteTag = remoteTag;
        this.takionVersion = 7;
    }

    @Override
    public String toString() {
        return "SenkushaContext{" +
                "localTag=" + localTag +
                ", remoteTag=" + remoteTag +
                ", sequenceNumber=" + sequenceNumber +
                ", rtt=" + rtt +
                ", inboundMtu=" + inboundMtu +
                ", outboundMtu=" + outboundMtu +
                '}';
    }
}
