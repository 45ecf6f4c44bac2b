package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

/**
 * Looks numbers up through MediaType.forNumber, so unknown numbers give null.
 */
public final class MediaTypeMap implements Internal.EnumLiteMap<MediaType> {

    /**
     * Package-private: only this package makes instances, as MediaType's static block does.
     */
    MediaTypeMap() {}

    @Override
    public MediaType findValueByNumber(
            int number) {
        return MediaType.forNumber(number);
    }
}
