/*
 * Enumerates the three bitrate modes that StreamSettings carries.
 */
package com.bellarex.remoteplay.setting;

public enum BitrateMode {
    AUTO,
    START,
    MANUAL
}
