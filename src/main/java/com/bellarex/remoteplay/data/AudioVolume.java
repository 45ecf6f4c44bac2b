/*
 * Five volume steps, declared from silent to loudest.
 */
package com.bellarex.remoteplay.data;

public enum AudioVolume {
    MUTED,
    LOW,
    MEDIUM,
    HIGH,
    MAXIMUM
}
