/*
 * Maps protobuf wire numbers to StreamConfigType through forNumber; unknown numbers give null.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class StreamConfigTypeMap implements Internal.EnumLiteMap<StreamConfigType> {
    StreamConfigTypeMap() {
    }

    public StreamConfigType findValueByNumber(int number) {
        return StreamConfigType.forNumber(number);
    }
}
