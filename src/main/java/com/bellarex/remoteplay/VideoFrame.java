/*
 * Carries one VideoMessage in a final field, null when built without arguments.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.message.video.VideoMessage;

final class VideoFrame {
    final VideoMessage message;

    VideoFrame() {
        this.message = null;
    }

    VideoFrame(final VideoMessage message) {
        this.message = message;
    }
}
