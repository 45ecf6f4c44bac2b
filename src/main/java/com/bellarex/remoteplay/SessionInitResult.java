/*
 * Outcome of session initialization: a nonce with status 200, or a response code and failure
 * reason with no nonce.
 */
package com.bellarex.remoteplay;

public final class SessionInitResult {
    public final String rpNonce;
    public final int responseCode;
    public final String failedReason;

    /**
     * Success is fixed at code 200, with failedReason null.
     */
    public SessionInitResult(String rpNonce) {
        this.rpNonce = rpNonce;
        this.responseCode = 200;
        this.failedReason = null;
    }

    /**
     * Failure leaves rpNonce null, so callers must check responseCode first.
     */
    public SessionInitResult(final int responseCode,
                             final String failedReason) {
        this.rpNonce = null;
        this.responseCode = responseCode;
        this.failedReason = failedReason;
    }

    @Override
    public String toString() {
        return "SessionInitResult{" +
                "rpNonce='" + rpNonce + '\'' +
                ", responseCode=" + responseCode +
                ", failedReason='" + failedReason + '\'' +
                '}';
    }
}
