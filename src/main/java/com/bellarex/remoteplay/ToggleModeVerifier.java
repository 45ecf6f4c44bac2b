/*
 * Singleton verifier that reports a number as in range exactly when ToggleMode.forNumber returns a
 * constant, that is, 0 to 2.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class ToggleModeVerifier implements Internal.EnumVerifier {
    static final ToggleModeVerifier INSTANCE = new ToggleModeVerifier();

    private ToggleModeVerifier() {
    }

    @Override
    public boolean isInRange(int number) {
        return ToggleMode.forNumber(number) != null;
    }
}
