package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class EnumValueFinder implements Internal.EnumLiteMap<StreamConfigType> {
    EnumValueFinder() {
    }

    /**
     * Delegates to forNumber, so unknown numbers give null.
     */
    public StreamConfigType findValueByNumber(int number) {
        return StreamConfigType.forNumber(number);
    }
}
