/*
 * Models a nested signaling message. The top level carries a version, a method code, a data type,
 * a recipient, a body and a list of contexts. The body's data holds a session id, members, a
 * sender block and a channel/payload pair. Only the top-level constructor assigns anything in this
 * file, so nested objects keep Java defaults unless filled from outside. Most getters turn a null
 * String into "" and a null List into a new empty list, but getTo, getBody, getData,
 * getCustomProperties, getFrom and getSessionMessage can still return null.
 */
package com.bellarex.remoteplay.connection.remote.signaling.data;

import java.util.ArrayList;
import java.util.List;

public class SignalingMessage {

    private final String version;

    private final int method;

    private final String dataType;

    private final To to;

    private final Body body;

    private final List<Context> contexts;

    public SignalingMessage(String version, int method, String dataType, To to, Body body, List<Context> contexts) {
        this.version = version;
        this.method = method;
        this.dataType = dataType;
        this.to = to;
        this.body = body;
        this.contexts = contexts;
    }

    public String getVersion() {
        return version == null ? "" : version;
    }

    public int getMethod() {
        return method;
    }

    public String getDataType() {
        return dataType == null ? "" : dataType;
    }

    public To getTo() {
        return to;
    }

    public Body getBody() {
        return body;
    }

    /**
     * A null list yields a fresh ArrayList on every call, so items added to the returned list are
     * lost while contexts stays null.
     */
    public List<Context> getContexts() {
        return contexts == null ? new ArrayList<>() : contexts;
    }

    /**
     * No constructor or setter assigns these private fields, so they hold null or false until set
     * from outside this class, and the getters fall back to empty values.
     */
    public static class To {

        private String accountId;

        private String onlineId;

        private List<String> platform;

        private boolean isSystemOnly;

        public String getAccountId() {
            return accountId == null ? "" : accountId;
        }

        public String getOnlineId() {
            return onlineId == null ? "" : onlineId;
        }

        public List<String> getPlatform() {
            return platform == null ? new ArrayList<>() : platform;
        }

        public boolean isSystemOnly() {
            return isSystemOnly;
        }
    }

    public static class Body {

        private Data data;

        public Data getData() {
            return data;
        }
    }

    /**
     * Mixes public fields (customData1, members) that callers may assign directly with private
     * ones reachable only through getters, and direct reads of the public fields skip the null
     * substitution.
     */
    public static class Data {

        public String customData1;

        private CustomProperties customProperties;

        public List<Member> members;

        private String sessionId;

        private SessionMessage sessionMessage;

        public String getCustomData1() {
            return customData1 == null ? "" : customData1;
        }

        public CustomProperties getCustomProperties() {
            return customProperties;
        }

        /**
         * As with getContexts, a null list returns a new empty list that is not stored back into
         * members.
         */
        public List<Member> getMembers() {
            return members == null ? new ArrayList<>() : members;
        }

        public String getSessionId() {
            return sessionId == null ? "" : sessionId;
        }

        public SessionMessage getSessionMessage() {
            return sessionMessage;
        }
    }

    public static class CustomProperties {

        private From from;

        public From getFrom() {
            return from;
        }
    }

    public static class From {

        private String accountId;

        private String deviceUniqueId;

        private String onlineId;

        private String platform;

        public String getAccountId() {
            return accountId == null ? "" : accountId;
        }

        public String getDeviceUniqueId() {
            return deviceUniqueId == null ? "" : deviceUniqueId;
        }

        public String getOnlineId() {
            return onlineId == null ? "" : onlineId;
        }

        public String getPlatform() {
            return platform == null ? "" : platform;
        }
    }

    public static class Member {

        private String accountId;

        private String deviceUniqueId;

        /**
         * joinTimestamp is a primitive long, so an absent value reads as 0 rather than null, and
         * no unit is attached to it here.
         */
        private long joinTimestamp;

        private String onlineId;

        private String platform;

        public String getAccountId() {
            return accountId == null ? "" : accountId;
        }

        public String getDeviceUniqueId() {
            return deviceUniqueId == null ? "" : deviceUniqueId;
        }

        public long getJoinTimestamp() {
            return joinTimestamp;
        }

        public String getOnlineId() {
            return onlineId == null ? "" : onlineId;
        }

        public String getPlatform() {
            return platform == null ? "" : platform;
        }
    }

    public static class SessionMessage {

        /**
         * Both fields are public and may be null, and only getChannel and getPayload map null to
         * an empty string.
         */
        public String channel;

        public String payload;

        public String getChannel() {
            return channel == null ? "" : channel;
        }

        public String getPayload() {
            return payload == null ? "" : payload;
        }
    }

    public static class Context {

        private String contextId;

        /**
         * sequenceNumber reads as 0 when it is never set.
         */
        private int sequenceNumber;

        public String getContextId() {
            return contextId == null ? "" : contextId;
        }

        public int getSequenceNumber() {
            return sequenceNumber;
        }
    }
}
