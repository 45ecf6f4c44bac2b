package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

/**
 * Wire numbers are fixed as OVERLAY=0 and BITRATE=1. Renumbering would change the meaning of data
 * already encoded.
 */
public enum SettingKind
        implements Internal.EnumLite {
    /**
     * <code>OVERLAY = 0;</code>
     */
    OVERLAY(0),
    /**
     * <code>BITRATE = 1;</code>
     */
    BITRATE(1),
    ;

    static {
        // The value map is created but not kept.
        new SettingKindMap();
    }

    @Override
    public final int getNumber() {
        return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     */
    public static SettingKind forNumber(int value) {
        switch (value) {
            case 0: return OVERLAY;
            case 1: return BITRATE;
            default: return null;
        }
    }

    public static SettingKindVerifier
            getVerifier() {
        return SettingKindVerifier.INSTANCE;
    }

    private final int value;

    private SettingKind(int value) {
        this.value = value;
    }
}
