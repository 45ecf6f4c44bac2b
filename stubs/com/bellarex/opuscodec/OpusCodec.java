package com.bellarex.opuscodec;

/**
 * Stand-in for the maker's Opus package entry point (com.bellarex.opuscodec, not available). That package
 * loads a native Opus library from a temporary folder; this replacement decodes with the pure-Java
 * Concentus codec (io.github.jaredmdobson:concentus), so there is nothing to load.
 */
public final class OpusCodec {

    private OpusCodec() {
    }

    public static void setupWithTemporaryFolder() {
        // Concentus is pure Java: no native library to unpack or load.
    }
}
