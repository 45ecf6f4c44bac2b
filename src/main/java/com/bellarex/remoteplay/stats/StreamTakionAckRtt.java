package com.bellarex.remoteplay.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Round-trip time of the control channel: the send time of each sequence number is kept until
 * its ack arrives.
 */
public final class StreamTakionAckRtt {
    private static final int MAX_PENDING = 256;
    /**
     * Static, so all sessions share one table and one lastRttMicros.
     */
    private static final Map<Long, Long> sentNanos = new ConcurrentHashMap<>();

    /**
     * The last measured round trip in microseconds, -1 before the first ack.
     */
    public static volatile long lastRttMicros = -1;

    private StreamTakionAckRtt() {}

    public static void noteOutboundControlSent(long sn) {
        // Acks that never come would otherwise pile up.
        if (sentNanos.size() >= MAX_PENDING) {
            // Clearing drops every pending send, so acks for those find nothing and give no
            // reading.
            sentNanos.clear();
        }
        sentNanos.put(sn, System.nanoTime());
    }

    public static void onAckReceived(long sn) {
        // remove lets each sequence number give at most one reading; a duplicate ack finds
        // nothing.
        Long sent = sentNanos.remove(sn);
        if (sent != null) {
            lastRttMicros = (System.nanoTime() - sent) / 1000L;
        }
    }
}
