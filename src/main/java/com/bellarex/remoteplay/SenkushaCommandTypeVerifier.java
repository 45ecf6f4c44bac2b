/*
 * Singleton verifier whose isInRange follows forNumber, so 3 counts as in range while 2, the gap
 * in the numbering, does not.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class SenkushaCommandTypeVerifier implements Internal.EnumVerifier {
    static final SenkushaCommandTypeVerifier INSTANCE = new SenkushaCommandTypeVerifier();

    private SenkushaCommandTypeVerifier() {
    }

    @Override
    public boolean isInRange(int number) {
        return SenkushaCommandType.forNumber(number) != null;
    }
}
