package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

/**
 * Wire numbers are fixed as AUDIO=0 and VIDEO=1.
 */
public enum MediaType
        implements Internal.EnumLite {
    /**
     * <code>AUDIO = 0;</code>
     */
    AUDIO(0),
    /**
     * <code>VIDEO = 1;</code>
     */
    VIDEO(1),
    ;

    static {
        // The value map is created but not kept.
        new MediaTypeMap();
    }

    @Override
    public final int getNumber() {
        return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     */
    public static MediaType forNumber(int value) {
        // Any number but 0 or 1 gives null rather than throwing, so the caller has to check
        // unknown wire values.
        switch (value) {
            case 0: return AUDIO;
            case 1: return VIDEO;
            default: return null;
        }
    }

    public static MediaTypeVerifier
            getVerifier() {
        return MediaTypeVerifier.INSTANCE;
    }

    private final int value;

    /**
     * The wire number is kept apart from ordinal(), so reordering the constants does not change
     * it.
     */
    private MediaType(int value) {
        this.value = value;
    }
}
