package com.bellarex.remoteplay;

/**
 * Transport mode a UDP datagram is sent with.
 */
public enum BroadcastMode {
    /**
     * Sent to one host; not counted in the broadcast statistics.
     */
    UNICAST,

    GLOBAL_BROADCAST,

    INTERFACE_BROADCAST
}
