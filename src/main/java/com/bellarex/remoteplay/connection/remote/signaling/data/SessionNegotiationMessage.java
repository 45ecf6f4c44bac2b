/*
 * Pairs a channel string and a payload string with a list of recipients, each identified by
 * account id, device id and platform. Every value is fixed by a constructor and returned
 * unchanged, with none of the null-to-empty substitution that SignalingMessage getters perform.
 */
package com.bellarex.remoteplay.connection.remote.signaling.data;

import java.util.List;

public class SessionNegotiationMessage {

    private final String channel;

    private final String payload;

    private final List<SessionTo> to;

    /**
     * The recipient list is stored as passed, and an empty or null list is accepted without any
     * check.
     */
    public SessionNegotiationMessage(String channel, String payload, List<SessionTo> to) {
        this.channel = channel;
        this.payload = payload;
        this.to = to;
    }

    public String getChannel() {
        return channel;
    }

    public String getPayload() {
        return payload;
    }

    public List<SessionTo> getTo() {
        return to;
    }

    public static class SessionTo {

        private final String accountId;

        private final String deviceUniqueId;

        private final String platform;

        public SessionTo(String accountId, String deviceUniqueId, String platform) {
            this.accountId = accountId;
            this.deviceUniqueId = deviceUniqueId;
            this.platform = platform;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getDeviceUniqueId() {
            return deviceUniqueId;
        }

        public String getPlatform() {
            return platform;
        }
    }
}
