package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

/**
 * Numbering starts at 1000, not 0. As a result, 0 is not a valid ClientType.
 */
public enum ClientType
        implements Internal.EnumLite {
    /**
     * <code>GAIKAI_CONTROLLER = 1000;</code>
     */
    GAIKAI_CONTROLLER(1000),
    /**
     * <code>CLIENT = 1001;</code>
     */
    CLIENT(1001),
    ;

    static {
        // The value map is created but not kept.
        new ClientTypeMap();
    }

    @Override
    public final int getNumber() {
        return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     */
    public static ClientType forNumber(int value) {
        switch (value) {
            case 1000: return GAIKAI_CONTROLLER;
            case 1001: return CLIENT;
            default: return null;
        }
    }

    public static ClientTypeVerifier
            getVerifier() {
        return ClientTypeVerifier.INSTANCE;
    }

    private final int value;

    private ClientType(int value) {
        this.value = value;
    }
}
