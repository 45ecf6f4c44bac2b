/*
 * Snapshot of the chosen video header, its index and the list of available headers. The list is
 * copied on construction and on each get, so callers cannot change the stored list, though the
 * ResolutionPayload objects inside are shared.
 */
package com.bellarex.remoteplay.data;

import java.util.ArrayList;
import java.util.List;

public class VideoHeaderInfo {
    private final ResolutionPayload videoHeader;
    private final int currentIndex;
    private final List<ResolutionPayload> availableVideoHeaders;

    public VideoHeaderInfo(ResolutionPayload videoHeader, int currentIndex, List<ResolutionPayload> availableVideoHeaders) {
        this.videoHeader = videoHeader;
        this.currentIndex = currentIndex;
        this.availableVideoHeaders = new ArrayList<>(availableVideoHeaders);
    }

    public ResolutionPayload getVideoHeader() {
        return videoHeader;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<ResolutionPayload> getAvailableVideoHeaders() {
        return new ArrayList<>(availableVideoHeaders);
    }
}
