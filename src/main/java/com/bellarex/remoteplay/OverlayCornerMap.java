/*
 * Resolves numbers via OverlayCorner.forNumber: 0 to 3 give corners (for example, 3 gives
 * BOTTOM_RIGHT), and other numbers give null.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class OverlayCornerMap implements Internal.EnumLiteMap<OverlayCorner> {

    OverlayCornerMap() {}

    @Override
    public OverlayCorner findValueByNumber(
            int number) {
        return OverlayCorner.forNumber(number);
    }
}
