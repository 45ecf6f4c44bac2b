package com.bellarex.remoteplay.discovery;

/**
 * Optional observer for discovery broadcast activity.
 */
public interface BroadcastSendObserver {

    /**
     * Called after a round of discovery broadcasts.
     *
     * @param report The summarized broadcast result.
     */
    void onBroadcastsSent(BroadcastSendReport report);
}
