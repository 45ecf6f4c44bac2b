package com.bellarex.remoteplay;

import com.bellarex.remoteplay.message.audio.SenkushaAudioMessage;

/**
 * An audio message with its receive time and, once measured, the round-trip time.
 */
final class AudioFrame {
    final long receivedAtNanos;
    long roundTripNanos;
    private final SenkushaAudioMessage message;

    /**
     * Empty frame; hasMessage returns false for it.
     */
    AudioFrame() {
        this.receivedAtNanos = 0L;
        this.roundTripNanos = 0L;
        this.message = null;
    }

    /**
     * roundTripNanos stays 0 until set by the caller.
     */
    AudioFrame(final long receivedAtNanos, final SenkushaAudioMessage message) {
        this.receivedAtNanos = receivedAtNanos;
        this.message = message;
    }

    final boolean hasMessage() {
        return message != null;
    }
}
