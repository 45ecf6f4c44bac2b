package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public enum StreamConfigType
        implements Internal.EnumLite {
    FULL(0),
    FLAGS(1),
    ANGLE(2),
    HRTF(3),
    TVCONFIG(4),
    ;

    private final int value;

    static {
        // Creates the number lookup map when the enum is loaded.
        new StreamConfigTypeMap();
    }

    @Override
    public final int getNumber() {
        return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static StreamConfigType forNumber(int value) {
        switch (value) {
            case 0:
                return FULL;
            case 1:
                return FLAGS;
            case 2:
                return ANGLE;
            case 3:
                return HRTF;
            case 4:
                return TVCONFIG;
            default:
                return null;
        }
    }

    public static StreamConfigTypeVerifier internalGetVerifier() {
        return StreamConfigTypeVerifier.INSTANCE;
    }

    StreamConfigType(int value) {
        this.value = value;
    }

}
