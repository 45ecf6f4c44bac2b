package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

/**
 * Wire numbers are 0 through 2, and forNumber must list the same set.
 */
public enum GenericPayloadType
        implements Internal.EnumLite {
    /**
     * <code>DEEPLINK = 0;</code>
     */
    DEEPLINK(0),
    /**
     * <code>MICINFO = 1;</code>
     */
    MICINFO(1),
    /**
     * <code>GENERICDATA = 2;</code>
     */
    GENERICDATA(2),
    ;

    static {
        // The value map is created but not kept.
        new GenericPayloadTypeMap();
    }

    @Override
    public final int getNumber() {
        return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     */
    public static GenericPayloadType forNumber(int value) {
        switch (value) {
            case 0: return DEEPLINK;
            case 1: return MICINFO;
            case 2: return GENERICDATA;
            default: return null;
        }
    }

    public static GenericPayloadTypeVerifier
            getVerifier() {
        return GenericPayloadTypeVerifier.INSTANCE;
    }

    private final int value;

    private GenericPayloadType(int value) {
        this.value = value;
    }
}
