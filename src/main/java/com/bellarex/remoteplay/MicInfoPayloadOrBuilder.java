/*
 * Adds no members of its own on top of MessageLiteOrBuilder.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface MicInfoPayloadOrBuilder extends MessageLiteOrBuilder {
}
