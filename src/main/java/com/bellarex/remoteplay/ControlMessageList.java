/*
 * Holds control messages, either in the caller's list, kept by reference, or in a new empty one.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.message.control.ControlMessage;

import java.util.ArrayList;
import java.util.List;

final class ControlMessageList {
    final List<ControlMessage> messages;

    ControlMessageList() {
        this.messages = new ArrayList<>();
    }

    ControlMessageList(final List<ControlMessage> messages) {
        this.messages = messages;
    }

    final boolean hasMessages() {
        return messages != null && !messages.isEmpty();
    }

    /**
     * An empty list yields a new ControlMessage instead of throwing; messages must not be null
     * here.
     */
    final ControlMessage first() {
        if (messages.isEmpty()) {
            return new ControlMessage();
        }
        return messages.getFirst();
    }
}
