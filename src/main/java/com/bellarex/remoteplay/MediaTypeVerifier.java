package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class MediaTypeVerifier implements Internal.EnumVerifier {
    private MediaTypeVerifier() {}

    static final MediaTypeVerifier
            INSTANCE = new MediaTypeVerifier();

    /**
     * Checks against MediaType2, so only 0 and 1 are in range.
     */
    @Override
    public boolean isInRange(int number) {
        return MediaType2.forNumber(number) != null;
    }
}
