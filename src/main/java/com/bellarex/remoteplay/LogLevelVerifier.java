/*
 * Shared instance that treats a number as in range only when LogLevel.forNumber maps it to a
 * constant rather than null.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class LogLevelVerifier implements Internal.EnumVerifier {
    private LogLevelVerifier() {}

    static final LogLevelVerifier
            INSTANCE = new LogLevelVerifier();

    @Override
    public boolean isInRange(int number) {
        return LogLevel.forNumber(number) != null;
    }
}
