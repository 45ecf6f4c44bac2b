/*
 * Timer task that resends an IDR request while one is outstanding. It cancels itself once the
 * stream stops, once an ack has reset idrRequestSequence to -1, or once idrRequestAttempts reaches
 * 3; otherwise it counts an attempt and sends a fresh request.
 */
package com.bellarex.remoteplay;

import java.util.TimerTask;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.GMac;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.tinylog.Logger;

final class IdrRequestTask extends TimerTask {
    private ControlStreamThread streamThread;

    IdrRequestTask(ControlStreamThread controlStreamThread) {
        this.streamThread = controlStreamThread;
    }

    @Override
    public final void run() {
        if(!this.streamThread.streamState.running) {
            cancel();
        } else if(this.streamThread.streamState.idrRequestSequence == -1L) {
            cancel();
        } else if(this.streamThread.idrRequestAttempts >= 3) {
            Logger.warn("No answer received when sending idr request message. Tried {} times", this.streamThread.idrRequestAttempts);
            cancel();
        } else {
            // The new sequence replaces the old one, so only an ack for the latest resend stops
            // the retries.
            this.streamThread.idrRequestAttempts++;
            GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
            GMac gMac = new GMac(cipher, 32);
            this.streamThread.streamState.idrRequestSequence = TakionProtocol.sendIdrRequest(gMac, this.streamThread.channel.socket(), this.streamThread.context);
        }
    }
}
