/*
 * Publishes audio byte arrays into a Disruptor ring buffer without blocking the caller.
 */
package com.bellarex.remoteplay;

import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.RingBuffer;

public final class AudioBufferPublisher {
    private final RingBuffer<AudioBuffer> ringBuffer;

    public AudioBufferPublisher(final RingBuffer<AudioBuffer> ringBuffer) {
        this.ringBuffer = ringBuffer;
    }

    public void publish(final byte[] data) {
        try {
            // When the ring is full, tryNext throws instead of waiting, and that array is dropped.
            final long sequence = ringBuffer.tryNext();
            try {
                final AudioBuffer event = ringBuffer.get(sequence);
                event.data = data;
            } finally {
                // Publishing in finally releases every claimed sequence, so consumers never wait
                // on one that was never published.
                ringBuffer.publish(sequence);
            }
        } catch (InsufficientCapacityException exception) {}

    }
}
