/*
 * Three-valued mode enum, OFF 0, ON 1 and TOGGLE 2, whose wire numbers follow the declaration
 * order. forNumber, the verifier and the lookup map all agree that only 0 to 2 are known.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public enum ToggleMode implements Internal.EnumLite {
    /**
     * <code>OFF = 0;</code>
     */
    OFF(0),
    /**
     * <code>ON = 1;</code>
     */
    ON(1),
    /**
     * <code>TOGGLE = 2;</code>
     */
    TOGGLE(2),

    ;

    public final int getNumber() {
        return value;
    }

    /**
     * Returns null for 3, for negatives or for any other unknown number instead of throwing, so
     * callers must check.
     */
    public static ToggleMode forNumber(int value) {
        switch (value) {
            case 0:
                return OFF;
            case 1:
                return ON;
            case 2:
                return TOGGLE;
            default:
                return null;
        }
    }

    private static final Internal.EnumLiteMap<
            ToggleMode> internalValueMap =
            new Internal.EnumLiteMap<ToggleMode>() {
                public ToggleMode findValueByNumber(int number) {
                    return ToggleMode.forNumber(number);
                }
            };

    /**
     * Returns the one shared verifier rather than a new instance.
     */
    public static ToggleModeVerifier
    internalGetVerifier() {
        return ToggleModeVerifier.INSTANCE;
    }

    /**
     * Wire number taken from the constructor argument and returned by getNumber.
     */
    private final int value;

    private ToggleMode(int value) {
        this.value = value;
    }
}
