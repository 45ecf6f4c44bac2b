/*
 * Shared instance; isInRange is true only for 1000 and 1001, since ClientType.forNumber returns
 * null for any other number, such as 0.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class ClientTypeVerifier implements Internal.EnumVerifier {
    private ClientTypeVerifier() {}

    static final ClientTypeVerifier
            INSTANCE = new ClientTypeVerifier();

    @Override
    public boolean isInRange(int number) {
        return ClientType.forNumber(number) != null;
    }
}
