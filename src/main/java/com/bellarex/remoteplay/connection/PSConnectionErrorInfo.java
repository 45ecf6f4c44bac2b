/*
 * Immutable description of a connection failure: an error type plus an optional numeric code,
 * detail text and IOException cause. Only the constructor taking an int stores a real code. The
 * other constructors store -1, and only the three-argument form with an IOException can set a
 * non-null cause.
 */
package com.bellarex.remoteplay.connection;

import java.io.IOException;

public class PSConnectionErrorInfo {
    private final int errorCode;

    private final ErrorType errorType;

    private final String additionalInfo;

    private final IOException cause;

    public PSConnectionErrorInfo(ErrorType errorType) {
        // -1 marks that no numeric code was supplied, and getErrorCode returns it unchanged.
        this.errorCode = -1;
        this.errorType = errorType;
        this.additionalInfo = "";
        this.cause = null;
    }

    public PSConnectionErrorInfo(ErrorType errorType, String info) {
        // Delegates with a null cause, so getCause returns null for objects built this way.
        this(errorType, info, null);
    }

    public PSConnectionErrorInfo(ErrorType errorType, String info,
                                 IOException cause) {
        this.errorCode = -1;
        this.errorType = errorType;
        this.additionalInfo = info;
        this.cause = cause;
    }

    public PSConnectionErrorInfo(int errorCode, ErrorType errorType,
                                 String additionalInfo) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.additionalInfo = additionalInfo;
        this.cause = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public IOException getCause() {
        return cause;
    }
}
