package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Marker interface for AudioChannelPayload builders. It adds no members.
 */
public interface AudioChannelPayloadOrBuilder extends MessageLiteOrBuilder {
}
