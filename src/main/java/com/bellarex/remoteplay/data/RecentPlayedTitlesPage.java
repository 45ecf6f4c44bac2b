/*
 * Result of one fetch of recently played titles; failed() and a successful empty page both hold
 * empty lists and differ only in the flag.
 */
package com.bellarex.remoteplay.data;

import java.util.Collections;
import java.util.List;

/**
 * Immutable result wrapper for a page of recently played titles.
 */
public record RecentPlayedTitlesPage(
        List<RecentPlayedTitle> titles,
        boolean successful
) {
    public RecentPlayedTitlesPage(List<RecentPlayedTitle> titles, boolean successful) {
        // A null list becomes empty; otherwise List.copyOf makes an unmodifiable copy and throws
        // on null elements.
        this.titles = titles == null ? Collections.emptyList() : List.copyOf(titles);
        this.successful = successful;
    }

    public static RecentPlayedTitlesPage success(List<RecentPlayedTitle> titles) {
        return new RecentPlayedTitlesPage(titles, true);
    }

    public static RecentPlayedTitlesPage failed() {
        return new RecentPlayedTitlesPage(Collections.emptyList(), false);
    }
}
