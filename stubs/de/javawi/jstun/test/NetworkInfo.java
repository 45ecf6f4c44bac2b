package de.javawi.jstun.test;

import java.net.InetAddress;
import java.nio.channels.DatagramChannel;

/**
 * Stand-in for the result type of the STUN discovery test the code imports (de.javawi.jstun.test; the served
 * jstun 0.7.4 has no such class). Filled by {@link DiscoveryTest}. NAT types: 0 unknown, 1 no NAT (the
 * mapped address is the local one), 2 NAT that keeps one mapping for every destination (or not tested),
 * 3 symmetric NAT (a new mapping per destination). The numbering is this project's choice apart from 0 and
 * 3, which the callers fix.
 */
public final class NetworkInfo {
    DatagramChannel datagramChannel;
    int natType;
    InetAddress publicIP;
    int publicPort;
    InetAddress localIP;
    boolean error;
    String errorReason;
    boolean blockedUDP;
    String inconclusiveReason;
    int latestSymmetricMappedPort;
    int portAllocationStride;
    boolean portAllocationStrideConfirmed;

    public DatagramChannel getDatagramChannel() {
        return datagramChannel;
    }

    public int getNatType() {
        return natType;
    }

    public InetAddress getPublicIP() {
        return publicIP;
    }

    public int getPublicPort() {
        return publicPort;
    }

    public InetAddress getLocalIP() {
        return localIP;
    }

    public boolean isError() {
        return error;
    }

    public boolean isBlockedUDP() {
        return blockedUDP;
    }

    public boolean isInconclusive() {
        return inconclusiveReason != null;
    }

    public String getInconclusiveReason() {
        return inconclusiveReason;
    }

    public int getLatestSymmetricMappedPort() {
        return latestSymmetricMappedPort;
    }

    public int getPortAllocationStride() {
        return portAllocationStride;
    }

    public boolean isPortAllocationStrideConfirmed() {
        return portAllocationStrideConfirmed;
    }

    @Override
    public String toString() {
        if (error) {
            return "NetworkInfo{error: " + errorReason + "}";
        }
        return "NetworkInfo{natType=" + natType + ", public=" + publicIP + ":" + publicPort + ", local=" + localIP
                + ", blockedUDP=" + blockedUDP + ", inconclusive=" + inconclusiveReason
                + ", latestSymmetricMappedPort=" + latestSymmetricMappedPort + ", stride=" + portAllocationStride
                + (portAllocationStrideConfirmed ? " (confirmed)" : "") + "}";
    }
}
