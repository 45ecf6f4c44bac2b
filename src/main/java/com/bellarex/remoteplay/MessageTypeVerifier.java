/*
 * Singleton verifier for MessageType numbers: isInRange(33) is true and isInRange(34) is false,
 * because forNumber returns null for 34.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class MessageTypeVerifier implements Internal.EnumVerifier {
    static final MessageTypeVerifier INSTANCE = new MessageTypeVerifier();

    private MessageTypeVerifier() {
    }

    @Override
    public boolean isInRange(int number) {
        return MessageType.forNumber(number) != null;
    }
}
