/*
 * Immutable value for one recently played title: its ID, name, image URL, category and last-played
 * time. All five are stored as strings exactly as passed, with no null checks or parsing.
 */
package com.bellarex.remoteplay.data;

/**
 * Data class representing a recently played title.
 */
public class RecentPlayedTitle {

    private final String titleId;

    private final String name;

    private final String imageUrl;

    private final String category;

    /**
     * Kept as the raw string passed in; nothing here parses the value or checks its format.
     */
    private final String lastPlayedDateTime;

    public RecentPlayedTitle(final String titleId, final String name, final String imageUrl, final String category, final String lastPlayedDateTime) {
        this.titleId = titleId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.category = category;
        this.lastPlayedDateTime = lastPlayedDateTime;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getLastPlayedDateTime() {
        return lastPlayedDateTime;
    }

    @Override
    public String toString() {
        // The image URL is left out of this text.
        return "RecentPlayedTitle{titleId='" + titleId + "', name='" + name + "', category='" + category + "', lastPlayedDateTime='" + lastPlayedDateTime + "'}";
    }
}
