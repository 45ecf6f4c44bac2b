package com.bellarex.opuscodec;

/**
 * Stand-in for the maker's Opus error helper (com.bellarex.opuscodec, not available): turns the
 * libopus-style negative codes that {@link OpusDecoder} returns into an unchecked exception.
 */
public final class OpusError {

    private OpusError() {
    }

    public static void throwIfError(int code) {
        if (code < 0) {
            throw new IllegalStateException("Opus error " + code + ": " + describe(code));
        }
    }

    private static String describe(int code) {
        return switch (code) {
            case -1 -> "bad argument";
            case -2 -> "buffer too small";
            case -3 -> "internal error";
            case -4 -> "invalid packet";
            case -5 -> "unimplemented";
            case -6 -> "invalid state";
            case -7 -> "allocation failed";
            default -> "unknown error";
        };
    }
}
