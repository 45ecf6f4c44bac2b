/*
 * Shared instance; isInRange accepts 0 and 1 and rejects other numbers, such as 2, because
 * SettingKind.forNumber returns null for them.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class SettingKindVerifier implements Internal.EnumVerifier {
    private SettingKindVerifier() {}

    static final SettingKindVerifier
            INSTANCE = new SettingKindVerifier();

    @Override
    public boolean isInRange(int number) {
        return SettingKind.forNumber(number) != null;
    }
}
