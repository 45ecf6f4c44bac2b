/*
 * Resolves numbers via MicCommand.forNumber: 1 gives MIC_MUTE, and any number other than 0 or 1
 * gives null.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class MicCommandMap implements Internal.EnumLiteMap<MicCommand> {

    MicCommandMap() {}

    @Override
    public MicCommand findValueByNumber(
            int number) {
        return MicCommand.forNumber(number);
    }
}
