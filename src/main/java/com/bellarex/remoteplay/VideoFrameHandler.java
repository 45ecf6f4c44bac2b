/*
 * Declares the operations of a video frame handler: classifying messages, reporting the next
 * expected id, resetting, cleanup.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.message.video.VideoMessage;

public abstract class VideoFrameHandler {
    public abstract VideoFrameResult handleVideoMessage(VideoMessage videoMessage);

    public abstract int getNextFrameId();

    public abstract void reset();

    public abstract void cleanup();
}
