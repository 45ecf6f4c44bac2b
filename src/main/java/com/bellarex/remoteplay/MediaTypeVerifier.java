package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class MediaTypeVerifier implements Internal.EnumVerifier {
    private MediaTypeVerifier() {}

    static final MediaTypeVerifier
            INSTANCE = new MediaTypeVerifier();

    /**
     * Checks against MediaType, so only 0 and 1 are in range.
     */
    @Override
    public boolean isInRange(int number) {
        return MediaType.forNumber(number) != null;
    }
}
