/*
 * Protobuf-lite builder for Takion$AudioStatePayload, starting from its default instance and
 * exposing the AudioStatePayloadOrBuilder view.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$AudioStatePayload;

import com.google.protobuf.GeneratedMessageLite;

public final class AudioStatePayloadBuilder extends GeneratedMessageLite.Builder<Takion$AudioStatePayload, AudioStatePayloadBuilder> implements AudioStatePayloadOrBuilder {
    public AudioStatePayloadBuilder() {
        super(Takion$AudioStatePayload.DEFAULT_INSTANCE);
    }
}
