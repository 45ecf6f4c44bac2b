/*
 * Immutable holder for one account's PSN identity, which the discovery handler accepts for waking
 * a console: online ID, numeric account ID, nickname, profile URL and access token. All values are
 * set once in the constructor, without null checks, and are only read back through getters.
 */
package com.bellarex.remoteplay.data;

public class PsnWakeUpInfo {
    private final String onlineId, nickname, profileUrl, accessToken;
    private final long accountId;

    public PsnWakeUpInfo(String onlineId, long accountId, String nickname, String profileUrl, String accessToken) {
        this.onlineId = onlineId;
        this.accountId = accountId;
        this.nickname = nickname;
        this.profileUrl = profileUrl;
        this.accessToken = accessToken;
    }

    public String getOnlineId() {
        return onlineId;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
