package com.bellarex.portmapper.protocol.upnp.result;

import java.net.InetAddress;

/** Stand-in for the maker's port-mapping library (com.bellarex.portmapper, not available): a router's answer to GetExternalIPAddress. */
public final class ExternalIpResult {
    private final InetAddress externalIpAddress;

    public ExternalIpResult(InetAddress externalIpAddress) {
        this.externalIpAddress = externalIpAddress;
    }

    public boolean wasSuccessful() {
        return externalIpAddress != null;
    }

    public InetAddress getExternalIpAddress() {
        return externalIpAddress;
    }
}
