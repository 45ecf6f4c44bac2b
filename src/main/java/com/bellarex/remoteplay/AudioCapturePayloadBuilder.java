/*
 * Builds Takion$AudioCapturePayload messages, starting from the message type's default instance.
 * This class adds no setters, so fields change only through the inherited protobuf-lite builder
 * methods.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$AudioCapturePayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.AudioCapturePayload}
 */
public final class AudioCapturePayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$AudioCapturePayload, AudioCapturePayloadBuilder>
        implements AudioCapturePayloadOrBuilder {
    public AudioCapturePayloadBuilder() {
        super(Takion$AudioCapturePayload.DEFAULT_INSTANCE);
    }
}
