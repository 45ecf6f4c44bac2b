package com.bellarex.remoteplay.util;

import java.util.HexFormat;

public final class HexUtil {

    private HexUtil() {}

    /**
     * Hex text (either case) to bytes.
     */
    public static byte[] unhexlify(String hex) {
        return HexFormat.of().parseHex(hex);
    }

    /**
     * Bytes to lower-case hex text.
     */
    public static String hexlify(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }
}
