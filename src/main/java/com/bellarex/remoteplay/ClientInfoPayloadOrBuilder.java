package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Marker interface for ClientInfoPayload builders. It adds no members.
 */
public interface ClientInfoPayloadOrBuilder extends MessageLiteOrBuilder {
}
