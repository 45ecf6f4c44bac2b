/*
 * Kinds of discovery error carried by PSDiscoveryErrorInfo to listeners.
 */
package com.bellarex.remoteplay.discovery;

public enum ErrorType {
    SOCKET_EXCEPTION_OCCURRED,
    MALFORMED_REGISTRATION_KEY,
    UNKNOWN_EXCEPTION_OCCURRED
}
