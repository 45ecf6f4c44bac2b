package com.bellarex.remoteplay;

import com.bellarex.remoteplay.discovery.PSDiscoveryHandler;

/**
 * Simple helper to get the discovery service.
 */
public final class DiscoverServiceBuilder {
    private DiscoverServiceBuilder () { }

    /**
     * Each call builds a new discoverer, so callers do not share discovery state.
     */
    public static PSDiscoveryHandler buildDiscoverService() {
        return new PsDiscoverer();
    }
}
