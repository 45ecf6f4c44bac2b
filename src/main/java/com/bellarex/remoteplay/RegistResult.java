/*
 * Outcome of a registration: either the keys, nickname and MAC with an OK status, or only a
 * response code with every string null.
 */
package com.bellarex.remoteplay;

public final class RegistResult {
    public final String registKey;
    public final String rpKey;
    public final String nickname;
    public final int responseCode;
    public final String mac;

    /**
     * Success constructor; responseCode comes from HttpStatusCode.OK, not from a parameter.
     */
    public RegistResult(final String registKey,
                        final String rpKey,
                        final String nickname,
                        final String mac) {
        this.registKey = registKey;
        this.rpKey = rpKey;
        this.nickname = nickname;
        this.responseCode = HttpStatusCode.OK.code;
        this.mac = mac;
    }

    /**
     * Failure constructor; check responseCode before reading any string field.
     */
    public RegistResult(final int responseCode) {
        this.registKey = null;
        this.rpKey = null;
        this.nickname = null;
        this.responseCode = responseCode;
        this.mac = null;
    }

    @Override
    public String toString() {
        return "RegistResult{" +
                "registKey='" + registKey + '\'' +
                ", rpKey='" + rpKey + '\'' +
                ", nickname='" + nickname + '\'' +
                ", responseCode=" + responseCode +
                ", mac='" + mac + '\'' +
                '}';
    }
}
