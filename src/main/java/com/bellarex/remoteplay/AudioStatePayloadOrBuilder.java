package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Marker interface for AudioStatePayload builders. It adds no members.
 */
public interface AudioStatePayloadOrBuilder extends MessageLiteOrBuilder {
}
