/*
 * Two integer stream-type constants; values returns a copy, so callers cannot alter the shared
 * array.
 */
package com.bellarex.remoteplay;

public final class StreamType {
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    private static final int[] VALUES = new int[]{VALUE_ONE, VALUE_TWO};

    public static int[] values() {
        return VALUES.clone();
    }
}
