package com.bellarex.remoteplay.discovery;

/**
 * Holds the type and additional info about an error
 */
public class PSDiscoveryErrorInfo {

    private final ErrorType errorType;
    private final String additionalInfo;

    /**
     * additionalInfo is free text and may be null.
     */
    public PSDiscoveryErrorInfo(final ErrorType errorType, final String additionalInfo) {
        this.errorType = errorType;
        this.additionalInfo = additionalInfo;
    }

    /**
     * Returns the type of the error
     * @return The type of the error
     */
    public ErrorType getErrorType() {
        return this.errorType;
    }

    /**
     * Returns additional info of the error
     * @return Additional info of the error
     */
    public String getAdditionalInfo() {
        return this.additionalInfo;
    }
}
