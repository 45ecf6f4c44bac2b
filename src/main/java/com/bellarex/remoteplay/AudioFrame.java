package com.bellarex.remoteplay;

import com.bellarex.remoteplay.message.audio.SenkushaAudioMessage;

/**
 * An audio message tagged with its tag and receive time.
 */
final class AudioFrame {
    final long tag;
    long receivedAt;
    private final SenkushaAudioMessage message;

    /**
     * Empty frame; hasMessage returns false for it.
     */
    AudioFrame() {
        this.tag = 0L;
        this.receivedAt = 0L;
        this.message = null;
    }

    /**
     * receivedAt stays 0 until set by the caller.
     */
    AudioFrame(final long tag, final SenkushaAudioMessage message) {
        this.tag = tag;
        this.message = message;
    }

    final boolean hasMessage() {
        return message != null;
    }
}
