package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

/**
 * The four corners are numbered 0 through 3. Any new corner needs a matching case in forNumber, or
 * it never decodes.
 */
public enum OverlayCorner
        implements Internal.EnumLite {
    /**
     * <code>TOP_LEFT = 0;</code>
     */
    TOP_LEFT(0),
    /**
     * <code>TOP_RIGHT = 1;</code>
     */
    TOP_RIGHT(1),
    /**
     * <code>BOTTOM_LEFT = 2;</code>
     */
    BOTTOM_LEFT(2),
    /**
     * <code>BOTTOM_RIGHT = 3;</code>
     */
    BOTTOM_RIGHT(3),
    ;

    static {
        // The value map is created but not kept.
        new OverlayCornerMap();
    }

    @Override
    public final int getNumber() {
        return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     */
    public static OverlayCorner forNumber(int value) {
        switch (value) {
            case 0: return TOP_LEFT;
            case 1: return TOP_RIGHT;
            case 2: return BOTTOM_LEFT;
            case 3: return BOTTOM_RIGHT;
            default: return null;
        }
    }

    public static OverlayCornerVerifier
            getVerifier() {
        return OverlayCornerVerifier.INSTANCE;
    }

    private final int value;

    private OverlayCorner(int value) {
        this.value = value;
    }
}
