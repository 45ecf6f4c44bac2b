/*
 * Supplies fresh, empty AudioBuffer slots for a Disruptor ring buffer to preallocate.
 */
package com.bellarex.remoteplay;

import com.lmax.disruptor.EventFactory;

public final class AudioBufferFactory implements EventFactory<AudioBuffer> {
    @Override
    public AudioBuffer newInstance() {
        return new AudioBuffer();
    }
}
