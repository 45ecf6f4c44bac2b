/*
 * When the timer fires, tells the owning StreamStarter that the demo expired, but only while the
 * owner's running flag is set.
 */
package com.bellarex.remoteplay;

import java.util.Objects;
import java.util.TimerTask;

final class TimerTick extends TimerTask {

    private StreamStarter owner;

    TimerTick(StreamStarter owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void run() {
        if(owner.running)
            owner.notifyDemoExpired();
    }
}
