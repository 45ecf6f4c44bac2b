/*
 * Mutable slot that carries one audio byte array through a ring buffer.
 */
package com.bellarex.remoteplay;

public final class AudioBuffer {
    public byte[] data;
}
