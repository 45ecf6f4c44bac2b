/*
 * Resolves numbers via SettingKind.forNumber: 0 gives OVERLAY, 1 gives BITRATE, and any other
 * number gives null.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class SettingKindMap implements Internal.EnumLiteMap<SettingKind> {

    SettingKindMap() {}

    @Override
    public SettingKind findValueByNumber(
            int number) {
        return SettingKind.forNumber(number);
    }
}
