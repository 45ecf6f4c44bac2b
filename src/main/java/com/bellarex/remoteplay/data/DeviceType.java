package com.bellarex.remoteplay.data;

/**
 * The console kind. The discovery reply's host-type value is read as "PS5" or "PS4" (a plain
 * choice: the code does not hold the strings a console sends).
 */
public enum DeviceType {
    PS4,
    PS5;

    /**
     * Null (no host-type header) and unknown values give null; surrounding white space, e.g. the
     * "\r" the discovery parser leaves, and case are ignored.
     */
    public static DeviceType getDeviceType(String hostType) {
        if (hostType == null) {
            return null;
        }
        for (DeviceType type : values()) {
            // Input is matched against the constant names, so renaming PS4 or PS5 changes which
            // values are accepted.
            if (type.name().equalsIgnoreCase(hostType.trim())) {
                return type;
            }
        }
        return null;
    }
}
