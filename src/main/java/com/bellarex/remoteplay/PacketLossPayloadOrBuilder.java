/*
 * Adds no members of its own beyond MessageLiteOrBuilder.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface PacketLossPayloadOrBuilder extends MessageLiteOrBuilder {
}
