/*
 * Holds a response as four final values fixed once by the constructor: an fqdn string, a nested
 * group of four keep-alive timing ints, and a pair of retry interval bounds. Nothing here
 * validates or converts them, so getters return exactly what was passed in, nulls included.
 */
package com.bellarex.remoteplay.connection.remote.signaling.data;

public class MobilePushResponse {

    private final String fqdn;

    private final KeepAliveStatus keepAliveStatus;

    /**
     * Neither bound is checked against the other, so code that picks a delay between them cannot
     * assume retryIntervalMin is at most retryIntervalMax.
     */
    private final int retryIntervalMax;

    private final int retryIntervalMin;

    /**
     * The argument order puts the maximum before the minimum, and swapping them still compiles
     * because both are int.
     */
    public MobilePushResponse(String fqdn, KeepAliveStatus keepAliveStatus, int retryIntervalMax, int retryIntervalMin) {
        this.fqdn = fqdn;
        this.keepAliveStatus = keepAliveStatus;
        this.retryIntervalMax = retryIntervalMax;
        this.retryIntervalMin = retryIntervalMin;
    }

    public String getFqdn() {
        return fqdn;
    }

    public KeepAliveStatus getKeepAliveStatus() {
        return keepAliveStatus;
    }

    public int getRetryIntervalMax() {
        return retryIntervalMax;
    }

    public int getRetryIntervalMin() {
        return retryIntervalMin;
    }

    /**
     * Groups four client and server timing ints, stored unchanged and with no unit given by this
     * code.
     */
    public static class KeepAliveStatus {

        private final int clientKeepAliveInterval;

        private final int clientKeepAliveTimeout;

        private final int serverKeepAliveTimeout;

        private final int serverPresenceTimeout;

        public KeepAliveStatus(int clientKeepAliveInterval, int clientKeepAliveTimeout, int serverKeepAliveTimeout, int serverPresenceTimeout) {
            this.clientKeepAliveInterval = clientKeepAliveInterval;
            this.clientKeepAliveTimeout = clientKeepAliveTimeout;
            this.serverKeepAliveTimeout = serverKeepAliveTimeout;
            this.serverPresenceTimeout = serverPresenceTimeout;
        }

        public int getClientKeepAliveInterval() {
            return clientKeepAliveInterval;
        }

        public int getClientKeepAliveTimeout() {
            return clientKeepAliveTimeout;
        }

        public int getServerKeepAliveTimeout() {
            return serverKeepAliveTimeout;
        }

        public int getServerPresenceTimeout() {
            return serverPresenceTimeout;
        }
    }
}
