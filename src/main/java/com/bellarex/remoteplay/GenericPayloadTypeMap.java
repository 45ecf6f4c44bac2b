/*
 * Resolves numbers via GenericPayloadType.forNumber: 0, 1 and 2 map to constants (for example, 2
 * gives GENERICDATA), and any other number gives null.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class GenericPayloadTypeMap implements Internal.EnumLiteMap<GenericPayloadType> {

    GenericPayloadTypeMap() {}

    @Override
    public GenericPayloadType findValueByNumber(
            int number) {
        return GenericPayloadType.forNumber(number);
    }
}
