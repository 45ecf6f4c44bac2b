package com.bellarex.remoteplay.data;

/**
 * The console's address on the local network, stored as given.
 */
public class PsIpAddress {
    private final String ipAddress;

    public PsIpAddress(String ipAddress) {
        // The text is not parsed or checked; any value, null included, is kept.
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
