package com.bellarex.remoteplay.discovery;

import java.util.List;

/**
 * Receives discovery and wake-up results from a PSDiscoveryHandler it is registered with.
 */
public interface PSDiscoveryListener {

    /**
     * Returns all found PS devices
     * @param discoveryModels A list of the discovered PS devices
     */
    void onPSFound(final List<PSDiscoveryModel> discoveryModels);

    /**
     * Used when no PS4s or PS5s were discovered
     */
    void onPSNotFound();

    /**
     * Used when an error occurred while discovering PS4 or PS5 devices
     * @param psDiscoveryErrorInfo Contains the type and additional info of the specific error
     */
    void onPSDiscoveryError(final PSDiscoveryErrorInfo psDiscoveryErrorInfo);

    /**
     * Used to notify the corresponding UI about the result of a WakeUp attempt.
     * @param wakeupSentTo The address where the wake up signal was sent to
     * @param successful Indicates if the wakeup was successful
     */
    void onPSWakeupSent(String wakeupSentTo, boolean successful);
}
