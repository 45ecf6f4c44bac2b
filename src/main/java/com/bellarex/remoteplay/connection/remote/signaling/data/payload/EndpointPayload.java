/*
 * Holds an endpoint message made of an action string, a request id, an error code and a connection
 * request. The connection request bundles sid and peerSid ints, an skey string, a natType code, a
 * list of candidates, a route MAC string, a local peer address and a hashed id. Constructors set
 * all values once. ConnRequest getters replace null strings and lists with empty ones, while
 * EndpointPayload, Candidate and LocalPeerAddr getters return fields as stored, so their nulls
 * reach callers.
 */
package com.bellarex.remoteplay.connection.remote.signaling.data.payload;

import java.util.ArrayList;
import java.util.List;

public class EndpointPayload {

    private final String action;

    private final int reqId;

    private final int error;

    private final ConnRequest connRequest;

    /**
     * Nothing rejects a null connRequest, and getConnRequest returns it as is, so reading its
     * nested fields needs a null check.
     */
    public EndpointPayload(String action, int reqId, int error, ConnRequest connRequest) {
        this.action = action;
        this.reqId = reqId;
        this.error = error;
        this.connRequest = connRequest;
    }

    public String getAction() {
        return action;
    }

    public int getReqId() {
        return reqId;
    }

    public int getError() {
        return error;
    }

    public ConnRequest getConnRequest() {
        return connRequest;
    }

    public static class ConnRequest {

        private final int sid;

        private final int peerSid;

        private final String skey;

        private final int natType;

        private final List<Candidate> candidate;

        private final String defaultRouteMacAddr;

        private final LocalPeerAddr localPeerAddr;

        private final String localHashedId;

        public ConnRequest(int sid, int peerSid, String skey, int natType, List<Candidate> candidate, String defaultRouteMacAddr, LocalPeerAddr localPeerAddr, String localHashedId) {
            this.sid = sid;
            this.peerSid = peerSid;
            this.skey = skey;
            this.natType = natType;
            this.candidate = candidate;
            this.defaultRouteMacAddr = defaultRouteMacAddr;
            this.localPeerAddr = localPeerAddr;
            this.localHashedId = localHashedId;
        }

        public int getSid() {
            return sid;
        }

        public int getPeerSid() {
            return peerSid;
        }

        public String getSkey() {
            return skey == null ? "" : skey;
        }

        public int getNatType() {
            return natType;
        }

        /**
         * A null candidate list becomes a new empty ArrayList on each call and is not stored back,
         * so appending to the result changes nothing here.
         */
        public List<Candidate> getCandidate() {
            return candidate == null ? new ArrayList<>() : candidate;
        }

        public String getDefaultRouteMacAddr() {
            return defaultRouteMacAddr == null ? "" : defaultRouteMacAddr;
        }

        /**
         * Unlike the String and List getters beside it, this returns the stored object without
         * substitution, so it may be null.
         */
        public LocalPeerAddr getLocalPeerAddr() {
            return localPeerAddr;
        }

        public String getLocalHashedId() {
            return localHashedId == null ? "" : localHashedId;
        }
    }

    /**
     * Each candidate has a local address and port plus a mapped address and port. The ints are
     * stored without range checks, so values outside 0 to 65535 are kept as given.
     */
    public static class Candidate {

        private final String type;

        private final String addr;

        private final String mappedAddr;

        private final int port;

        private final int mappedPort;

        public Candidate(String type, String addr, String mappedAddr, int port, int mappedPort) {
            this.type = type;
            this.addr = addr;
            this.mappedAddr = mappedAddr;
            this.port = port;
            this.mappedPort = mappedPort;
        }

        public String getType() {
            return type;
        }

        public String getAddr() {
            return addr;
        }

        public String getMappedAddr() {
            return mappedAddr;
        }

        public int getPort() {
            return port;
        }

        public int getMappedPort() {
            return mappedPort;
        }

        /**
         * Quotes the String fields and prints null ones as the text null, so a null type renders
         * as type='null'.
         */
        @Override
        public String toString() {
            return "Candidate{" +
                    "type='" + type + '\'' +
                    ", addr='" + addr + '\'' +
                    ", mappedAddr='" + mappedAddr + '\'' +
                    ", port=" + port +
                    ", mappedPort=" + mappedPort +
                    '}';
        }
    }

    /**
     * No constructor or setter assigns these fields, so they stay null unless set from outside
     * this class, and the getters return them unchanged.
     */
    public static class LocalPeerAddr {

        private String accountId;

        private String platform;

        public String getAccountId() {
            return accountId;
        }

        public String getPlatform() {
            return platform;
        }
    }
}
