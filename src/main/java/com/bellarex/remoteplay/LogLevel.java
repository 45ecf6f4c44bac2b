package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

/**
 * Log levels checked by LogLevelVerifier. The code does not hold the names or numbers; these are
 * this project's own plain choice (see the README's "Placeholder values").
 */
public enum LogLevel implements Internal.EnumLite {
    DEBUG(0),
    INFO(1),
    WARNING(2),
    ERROR(3),
    ;

    /**
     * The number is the constructor argument, not ordinal(), even though the two match here.
     */
    @Override
    public final int getNumber() {
        return value;
    }

    /**
     * Numbers outside 0 to 3 give null, so callers must check the result.
     */
    public static LogLevel forNumber(int value) {
        switch (value) {
            case 0: return DEBUG;
            case 1: return INFO;
            case 2: return WARNING;
            case 3: return ERROR;
            default: return null;
        }
    }

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }
}
