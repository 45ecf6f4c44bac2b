package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

/**
 * Wire numbers run 0 through 5 with no gaps. Adding a constant also needs a matching case in
 * forNumber, or that constant never decodes.
 */
public enum NotificationType
        implements Internal.EnumLite {
    /**
     * <code>SAVE_DATA = 0;</code>
     */
    SAVE_DATA(0),
    /**
     * <code>INVITE = 1;</code>
     */
    INVITE(1),
    /**
     * <code>GAME_ALERT = 2;</code>
     */
    GAME_ALERT(2),
    /**
     * <code>SYSTEM_SERVICE_STATUS = 3;</code>
     */
    SYSTEM_SERVICE_STATUS(3),
    /**
     * <code>DEBUG_VSH_MENU = 4;</code>
     */
    DEBUG_VSH_MENU(4),
    /**
     * <code>RAW = 5;</code>
     */
    RAW(5),
    ;

    static {
        // The value map is created but not kept.
        new NotificationTypeMap();
    }

    @Override
    public final int getNumber() {
        return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     */
    public static NotificationType forNumber(int value) {
        switch (value) {
            case 0: return SAVE_DATA;
            case 1: return INVITE;
            case 2: return GAME_ALERT;
            case 3: return SYSTEM_SERVICE_STATUS;
            case 4: return DEBUG_VSH_MENU;
            case 5: return RAW;
            default: return null;
        }
    }

    public static NotificationTypeVerifier
            getVerifier() {
        return NotificationTypeVerifier.INSTANCE;
    }

    private final int value;

    private NotificationType(int value) {
        this.value = value;
    }
}
