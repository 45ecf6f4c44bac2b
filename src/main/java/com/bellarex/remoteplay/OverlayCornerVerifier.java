/*
 * Shared instance that reports a number as in range only for 0 to 3, the values
 * OverlayCorner.forNumber maps to a corner.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class OverlayCornerVerifier implements Internal.EnumVerifier {
    private OverlayCornerVerifier() {}

    static final OverlayCornerVerifier
            INSTANCE = new OverlayCornerVerifier();

    @Override
    public boolean isInRange(int number) {
        return OverlayCorner.forNumber(number) != null;
    }
}
