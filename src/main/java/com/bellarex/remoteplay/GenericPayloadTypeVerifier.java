/*
 * Shared instance; isInRange is true for 0, 1 and 2 and false for any other number, such as -1,
 * because GenericPayloadType.forNumber returns null by default.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class GenericPayloadTypeVerifier implements Internal.EnumVerifier {
    private GenericPayloadTypeVerifier() {}

    static final GenericPayloadTypeVerifier
            INSTANCE = new GenericPayloadTypeVerifier();

    @Override
    public boolean isInRange(int number) {
        return GenericPayloadType.forNumber(number) != null;
    }
}
