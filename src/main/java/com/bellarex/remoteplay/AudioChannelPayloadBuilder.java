/*
 * Builds Takion$AudioChannelPayload messages, starting from the message type's default instance.
 * No setters are declared here, so any field changes go through the inherited builder methods.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$AudioChannelPayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.AudioChannelPayload}
 */
public final class AudioChannelPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$AudioChannelPayload, AudioChannelPayloadBuilder>
        implements AudioChannelPayloadOrBuilder {
    public AudioChannelPayloadBuilder() {
        super(Takion$AudioChannelPayload.DEFAULT_INSTANCE);
    }
}
