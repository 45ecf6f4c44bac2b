/*
 * Holds public frame-tracking state, with -1 meaning no frame yet, and a startup flag;
 * construction only logs.
 */
package com.bellarex.remoteplay;

import org.tinylog.Logger;

public final class HapticFrameHandler {

    public volatile int lastFrameId = -1;
    public volatile int nextFrameId = -1;
    public boolean startingUp = true;

    public HapticFrameHandler() {
        Logger.info("Initialized {}", "HapticFrameHandler");
    }
}
