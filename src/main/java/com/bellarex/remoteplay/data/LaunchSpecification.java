package com.bellarex.remoteplay.data;

import com.bellarex.remoteplay.setting.StreamSettings;

/**
 * The launch specification sent in the Takion big payload.
 *
 * PLACEHOLDER: this JSON text is this project's own plain format, not the console maker's (the
 * code does not hold it). Only a console that reads the same format, like the console stand-in,
 * understands it.
 */
public final class LaunchSpecification {
    private LaunchSpecification() {
    }

    public static String getLaunchSpecification(StreamSettings settings, String nonceBase64) {
        // Values go in without escaping; Base64 text holds no quote or backslash, so the nonce
        // needs none. %d needs integer getters, or format throws.
        return String.format("{\"width\":%d,\"height\":%d,\"fps\":%d,\"bitrate\":%d,\"codec\":\"%s\",\"nonce\":\"%s\"}",
                settings.getResolutionWidth(), settings.getResolutionHeight(), settings.getFps(), settings.getBitrate(),
                settings.isHevcEnabled() ? "hevc" : "avc", nonceBase64);
    }
}
