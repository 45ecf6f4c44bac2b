/*
 * Sends UDP datagrams through a caller's socket and keeps failure statistics for one named kind of
 * message. send counts successes and failures, adds counters and timestamps for broadcast modes,
 * and warns once per failing destination. close then logs a summary and publishes a
 * BroadcastSendReport when any broadcast was attempted.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.discovery.BroadcastSendReport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import org.tinylog.Logger;

public final class BroadcastSender implements AutoCloseable {
    private final String name;
    private final Set<InetAddress> failedAddresses = new HashSet<>();
    int sentCount;
    int failedCount;
    private IOException lastException;
    private int broadcastSentCount;
    private int broadcastFailedCount;
    private long firstFailureNanos;
    private long lastFailureNanos;
    private int interfaceFailedCount;
    private IOException lastInterfaceException;
    private boolean closed;

    public BroadcastSender(final String name) {
        this.name = name;
    }

    /**
     * Returns false only when a send fails on a closed socket, which is not counted; other IO
     * failures are counted and still return true.
     */
    public boolean send(final DatagramSocket socket, final DatagramPacket packet, final BroadcastMode mode) {
        try {
            socket.send(packet);
            sentCount++;

            if (mode != BroadcastMode.UNICAST) {
                broadcastSentCount++;
            }
            return true;
        } catch (IOException exception) {
            if (socket.isClosed()) {
                return false;
            }

            final InetAddress destination = packet.getAddress();
            failedCount++;
            lastException = exception;

            // firstFailureNanos is set on the first broadcast failure only, so the pair spans
            // every broadcast failure.
            if (mode != BroadcastMode.UNICAST) {
                final long now = System.nanoTime();
                if (broadcastFailedCount == 0) {
                    firstFailureNanos = now;
                }
                broadcastFailedCount++;
                lastFailureNanos = now;
            }
            if (mode == BroadcastMode.INTERFACE_BROADCAST) {
                interfaceFailedCount++;
                lastInterfaceException = exception;
            }

            // The set dedupes warnings per address, null included: three failed sends to one host
            // give failedCount 3 but only one log line.
            if (failedAddresses.add(destination)) {
                Logger.warn(
                    exception,
                    "Could not send a {} to {}",
                    name,
                    destination == null ? "no address" : destination.getHostAddress()
                );
            }
            return true;
        }
    }

    /**
     * Later calls return at once, so the summary and report are emitted at most once.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;

        if (failedCount > 0) {
            Logger.warn(
                "{} of {} sends of a {} were refused, the last with {}",
                failedCount,
                failedCount + sentCount,
                name,
                String.valueOf(lastException)
            );
        }
        // Interface broadcasts also count in the broadcast totals, so the report covers both
        // broadcast modes.
        if (broadcastSentCount + broadcastFailedCount > 0) {
            BroadcastSendReport.publish(
                new BroadcastSendReport(
                    broadcastSentCount,
                    broadcastFailedCount,
                    interfaceFailedCount,
                    lastInterfaceException,
                    firstFailureNanos,
                    lastFailureNanos
                )
            );
        }
    }
}
