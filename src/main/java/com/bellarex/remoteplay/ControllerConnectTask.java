/*
 * Timer task that resends controller connection requests. Each run cancels the task when the
 * stream has stopped, when none of the first four controller slots is pending, or when 15 retries
 * have been made; otherwise it raises the shared attempt counter and resends requests for pending
 * controllers only.
 */
package com.bellarex.remoteplay;

import java.util.TimerTask;

import org.tinylog.Logger;

final class ControllerConnectTask extends TimerTask {
    private ControlStreamThread streamThread;

    ControllerConnectTask(ControlStreamThread controlStreamThread) {
        this.streamThread = controlStreamThread;
    }

    @Override
    public final void run() {
        if(!this.streamThread.streamState.running) {
            cancel();
            return;
        }
        StreamStarter session = this.streamThread.streamState;
        int i = 0;
        int pending = 0;
        // Always scans four slots, whatever controllerCount is.
        while (true) {
            if (i >= 4) {
                break;
            } else if (session.isControllerPending(i)) {
                pending = 1;
                break;
            } else {
                i++;
            }
        }
        if(pending == 0) {
            cancel();
            Logger.info("Received controller connected command");
        } else if(this.streamThread.controllerConnectAttempts >= 15) {
            // The counter lives on ControlStreamThread and nothing here resets it, so it carries
            // over to later tasks.
            Logger.warn("No answer received when sending controller connection message. Tried {} times", new Object[]{Integer.valueOf(this.streamThread.controllerConnectAttempts)});
            cancel();
        } else {
            this.streamThread.controllerConnectAttempts++;
            Logger.warn("Resend controller connected command. Tried {} times", Integer.valueOf(this.streamThread.controllerConnectAttempts));
            this.streamThread.requestControllerStates(true);
        }
    }
}
