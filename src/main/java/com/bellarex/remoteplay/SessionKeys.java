/*
 * Holds fixed session key material plus a current key and counter that change during the session.
 */
package com.bellarex.remoteplay;

public final class SessionKeys {
    private final int version;
    public final byte[] key;
    public final byte[] iv;
    public final byte[] initialKey;

    private byte[] currentKey;
    private long counter;

    public SessionKeys(final int version,
                       final byte[] key,
                       final byte[] iv,
                       final byte[] initialKey) {
        this.version = version;
        this.key = key;
        this.iv = iv;
        this.initialKey = initialKey;
        // The current key starts as the same array reference as initialKey.
        this.currentKey = initialKey;
        this.counter = 0L;
    }

    /**
     * Each accessor locks the instance, but a get followed by a set is not atomic, so callers
     * combining them need their own lock.
     */
    public synchronized byte[] getCurrentKey() {
        return this.currentKey;
    }

    public synchronized void setCurrentKey(final byte[] currentKey) {
        this.currentKey = currentKey;
    }

    public synchronized long getCounter() {
        return this.counter;
    }

    public synchronized void setCounter(final long counter) {
        this.counter = counter;
    }
}
