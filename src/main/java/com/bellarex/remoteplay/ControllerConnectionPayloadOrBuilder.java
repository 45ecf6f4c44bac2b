package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Marker interface for ControllerConnectionPayload builders. It adds no members.
 */
public interface ControllerConnectionPayloadOrBuilder extends MessageLiteOrBuilder {
}
