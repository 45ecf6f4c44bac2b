package com.bellarex.remoteplay.data;

/**
 * The console firmware a pairing is for; callers only pass it on.
 */
public final class FirmwareVersion {
}
