package com.bellarex.remoteplay;

/**
 * Controller kinds keyed by wire number; NOTSET is 0, the default for an unset field.
 */
public enum ControllerType
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>NOTSET = 0;</code>
     */
    NOTSET(0),
    /**
     * <code>DUALSHOCK3 = 1;</code>
     */
    DUALSHOCK3(1),
    /**
     * <code>DUALSHOCK4 = 2;</code>
     */
    DUALSHOCK4(2),
    /**
     * <code>VITA = 3;</code>
     */
    VITA(3),
    /**
     * <code>XINPUT = 4;</code>
     */
    XINPUT(4),
    /**
     * <code>MOBILE = 5;</code>
     */
    MOBILE(5),
    /**
     * <code>DUALSENSE = 6;</code>
     */
    DUALSENSE(6),
    /**
     * <code>VR2SENSE = 7;</code>
     */
    VR2SENSE(7),
    ;

    static {
        // value map is created but not kept
        new ControllerTypeMap();
    }

    public final int getNumber() {
        return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static ControllerType forNumber(int value) {
        // Numbers outside 0 to 7 return null instead of throwing, so callers must handle null.
        switch (value) {
            case 0:
                return NOTSET;
            case 1:
                return DUALSHOCK3;
            case 2:
                return DUALSHOCK4;
            case 3:
                return VITA;
            case 4:
                return XINPUT;
            case 5:
                return MOBILE;
            case 6:
                return DUALSENSE;
            case 7:
                return VR2SENSE;
            default:
                return null;
        }
    }

    /**
     * Singleton verifier used to check whether a received number names a known controller type.
     */
    public static ControllerTypeVerifier
    getVerifier() {
        return ControllerTypeVerifier.INSTANCE;
    }

    private final int value;

    private ControllerType(int value) {
        this.value = value;
    }
}
