/*
 * Shared range check: a number is in range exactly when ControllerType.forNumber returns a
 * constant for it instead of null.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class ControllerTypeVerifier implements Internal.EnumVerifier {
    private ControllerTypeVerifier() {}

    static final ControllerTypeVerifier
            INSTANCE = new ControllerTypeVerifier();

    @Override
    public boolean isInRange(int number) {
        return ControllerType.forNumber(number) != null;
    }
}
