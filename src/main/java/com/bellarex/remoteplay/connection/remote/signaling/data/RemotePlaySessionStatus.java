/*
 * Describes sessions as a three-level tree. A status holds a list of sessions, and each session
 * holds its id and a list of members. Each member carries an account id, a device id and a
 * platform string, all set by constructors and returned as stored.
 */
package com.bellarex.remoteplay.connection.remote.signaling.data;

import java.util.List;

public class RemotePlaySessionStatus {

    private final List<RemotePlaySession> remotePlaySessions;

    /**
     * The list is kept by reference rather than copied, so later changes made by the caller show
     * through getRemotePlaySessions, and a null list comes back as null.
     */
    public RemotePlaySessionStatus(List<RemotePlaySession> remotePlaySessions) {
        this.remotePlaySessions = remotePlaySessions;
    }

    public List<RemotePlaySession> getRemotePlaySessions() {
        return remotePlaySessions;
    }

    public static class RemotePlaySession {

        private final List<Member> members;

        private final String sessionId;

        public RemotePlaySession(List<Member> members, String sessionId) {
            this.members = members;
            this.sessionId = sessionId;
        }

        public List<Member> getMembers() {
            return members;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

    /**
     * Has the same three String fields as SessionNegotiationMessage.SessionTo, so one maps onto
     * the other field for field.
     */
    public static class Member {

        private final String accountId;

        private final String deviceUniqueId;

        private final String platform;

        public Member(String accountId, String deviceUniqueId, String platform) {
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
