/*
 * Wraps a list of control messages, either the caller's list by reference or a new empty
 * ArrayList.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.message.control.ControlMessage;

import java.util.ArrayList;
import java.util.List;

final class ControlMessageQueue {
    final List<ControlMessage> messages;

    ControlMessageQueue() {
        this.messages = new ArrayList<>();
    }

    ControlMessageQueue(final List<ControlMessage> messages) {
        this.messages = messages;
    }

    final boolean hasMessages() {
        return messages != null && !messages.isEmpty();
    }

    /**
     * Returns index 0, or a new ControlMessage when empty; unlike hasMessages, it assumes a
     * non-null list.
     */
    final ControlMessage first() {
        if (messages.isEmpty()) {
            return new ControlMessage();
        }
        return messages.get(0);
    }
}
