/*
 * Shared instance whose isInRange accepts only 0 and 1, because MicCommand.forNumber returns null
 * for every other number.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class MicCommandVerifier implements Internal.EnumVerifier {
    private MicCommandVerifier() {}

    static final MicCommandVerifier
            INSTANCE = new MicCommandVerifier();

    @Override
    public boolean isInRange(int number) {
        return MicCommand.forNumber(number) != null;
    }
}
