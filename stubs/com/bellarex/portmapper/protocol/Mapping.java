package com.bellarex.portmapper.protocol;

import com.bellarex.portmapper.enumeration.ProtocolType;

/**
 * Stand-in for the maker's port-mapping library (com.bellarex.portmapper, not available): one port mapping
 * to ask a router for. The callers pass 43_200 (12 hours) in the second place, read here as the lease time
 * in seconds; the order of the two ports is this project's reading (internal, then external).
 */
public final class Mapping {
    public final ProtocolType protocol;
    public final int leaseSeconds;
    public final int internalPort;
    public final int externalPort;
    public final String description;

    public Mapping(ProtocolType protocol, int leaseSeconds, int internalPort, int externalPort, String description) {
        this.protocol = protocol;
        this.leaseSeconds = leaseSeconds;
        this.internalPort = internalPort;
        this.externalPort = externalPort;
        this.description = description;
    }
}
