/*
 * Wraps one ControlMessage in a final field; the no-argument constructor leaves it null.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.message.control.ControlMessage;

final class ControlFrame {
    final ControlMessage message;

    ControlFrame() {
        this.message = null;
    }

    ControlFrame(final ControlMessage message) {
        this.message = message;
    }
}
