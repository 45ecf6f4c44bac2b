package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

/**
 * Looks numbers up through MediaType2.forNumber, so unknown numbers give null.
 */
public final class MediaType2Map implements Internal.EnumLiteMap<MediaType2> {

    MediaType2Map() {}

    @Override
    public MediaType2 findValueByNumber(
            int number) {
        return MediaType2.forNumber(number);
    }
}
