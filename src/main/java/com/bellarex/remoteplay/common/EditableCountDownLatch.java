/*
 * Wraps a CountDownLatch that reset swaps for a fresh one with the same count, so countDown and
 * await act on whichever latch is current.
 */
package com.bellarex.remoteplay.common;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A count-down latch that reset() arms again with its initial count.
 */
public final class EditableCountDownLatch {
    private final int initialCount;
    /**
     * Volatile so a reset on one thread is seen by others; a waiter already blocked keeps waiting
     * on the old latch.
     */
    private volatile CountDownLatch latch;

    public EditableCountDownLatch(int count) {
        this.initialCount = count;
        this.latch = new CountDownLatch(count);
    }

    public void reset() {
        this.latch = new CountDownLatch(initialCount);
    }

    public void countDown() {
        this.latch.countDown();
    }

    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return this.latch.await(timeout, unit);
    }
}
