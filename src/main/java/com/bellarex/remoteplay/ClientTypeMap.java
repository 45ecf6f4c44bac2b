/*
 * Resolves numbers via ClientType.forNumber: 1001 gives CLIENT, and any number other than 1000 or
 * 1001 gives null.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class ClientTypeMap implements Internal.EnumLiteMap<ClientType> {

    ClientTypeMap() {}

    @Override
    public ClientType findValueByNumber(
            int number) {
        return ClientType.forNumber(number);
    }
}
