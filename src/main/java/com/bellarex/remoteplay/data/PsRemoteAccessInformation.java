package com.bellarex.remoteplay.data;

/**
 * The account details a connection through the account server needs. bearerAuthorization is the
 * whole Authorization header value ("Bearer ..."); the console's duid can be set later.
 */
public class PsRemoteAccessInformation {
    private final String onlineId, bearerAuthorization;
    /**
     * psDuid is the only field that is not final, so it may still be null when the constructor was
     * given null.
     */
    private String psDuid;

    public PsRemoteAccessInformation(String onlineId, String bearerAuthorization, String psDuid) {
        this.onlineId = onlineId;
        // Held with its "Bearer " prefix, so it is used as the header value as is.
        this.bearerAuthorization = bearerAuthorization;
        this.psDuid = psDuid;
    }

    public String getOnlineId() {
        return onlineId;
    }

    public String getBearerAuthorization() {
        return bearerAuthorization;
    }

    public String getPsDuid() {
        return psDuid;
    }

    public void setPsDuid(String psDuid) {
        this.psDuid = psDuid;
    }
}
