package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

/**
 * Wire numbers are fixed as MIC_CONNECT=0 and MIC_MUTE=1. Renumbering would change the meaning of
 * data already encoded.
 */
public enum MicCommand
        implements Internal.EnumLite {
    /**
     * <code>MIC_CONNECT = 0;</code>
     */
    MIC_CONNECT(0),
    /**
     * <code>MIC_MUTE = 1;</code>
     */
    MIC_MUTE(1),
    ;

    static {
        // The value map is created but not kept.
        new MicCommandMap();
    }

    @Override
    public final int getNumber() {
        return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     */
    public static MicCommand forNumber(int value) {
        switch (value) {
            case 0: return MIC_CONNECT;
            case 1: return MIC_MUTE;
            default: return null;
        }
    }

    public static MicCommandVerifier
            getVerifier() {
        return MicCommandVerifier.INSTANCE;
    }

    private final int value;

    private MicCommand(int value) {
        this.value = value;
    }
}
