/*
 * Immutable record of one recently played game, with checks for whether its data is usable and
 * whether two records show the same content. isValid and isContentEqual read different sets of
 * fields: validity ignores the category and the PS5 flag, while content comparison ignores only
 * the last-updated timestamp.
 */
package com.bellarex.remoteplay.data;

import java.util.Objects;

/**
 * Represents a recently played game with its metadata.
 */
public class RecentPlayedGame {

    private final long accountId;
    private final boolean isPS5;
    private final String localizedName;
    private final String localizedImageUrl;
    private final String category;
    private final long lastUpdatedTimestamp;

    /**
     * @param accountId account ID.
     * @param isPS5 true for a PS5 game.
     * @param localizedName localized display name.
     * @param localizedImageUrl localized image URL.
     * @param category category of the game.
     * @param lastUpdatedTimestamp timestamp of the last update.
     */
    public RecentPlayedGame(long accountId, boolean isPS5, String localizedName, String localizedImageUrl, String category, long lastUpdatedTimestamp) {
        this.accountId = accountId;
        this.isPS5 = isPS5;
        this.localizedName = localizedName;
        this.localizedImageUrl = localizedImageUrl;
        this.category = category;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public long getAccountId() {
        return accountId;
    }

    public boolean isPS5() {
        return isPS5;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public String getLocalizedImageUrl() {
        return localizedImageUrl;
    }

    public String getCategory() {
        return category;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    /**
     * Valid means a nonzero account ID plus a non-null, non-empty name and image URL; category and
     * timestamp may be anything. For example, accountId 5 with name "X" and an empty image URL is
     * invalid.
     */
    public boolean isValid() {
        if (accountId == 0) {
            return false;
        }
        if (localizedName == null || localizedName.isEmpty()) {
            return false;
        }
        return localizedImageUrl != null && !localizedImageUrl.isEmpty();
    }

    /**
     * Compares every field except lastUpdatedTimestamp, so two records of the same game taken at
     * different times count as equal. Strings are compared null-safely through Objects.equals, and
     * a null argument gives false.
     */
    public boolean isContentEqual(RecentPlayedGame otherData) {
        if (otherData == null) {
            return false;
        }

        if (accountId != otherData.accountId) return false;
        if (isPS5 != otherData.isPS5) return false;
        if (!Objects.equals(localizedName, otherData.localizedName)) return false;
        if (!Objects.equals(localizedImageUrl, otherData.localizedImageUrl)) return false;
        return Objects.equals(category, otherData.category);
    }

    @Override
    public String toString() {
        return "RecentPlayedGame{" +
                "accountId=" + accountId +
                ", isPS5=" + isPS5 +
                ", localizedName='" + localizedName + '\'' +
                ", category='" + category + '\'' +
                '}';
    }
}
