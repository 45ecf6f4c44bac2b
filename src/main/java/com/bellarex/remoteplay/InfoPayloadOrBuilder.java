/*
 * Adds no members of its own to MessageLiteOrBuilder.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface InfoPayloadOrBuilder extends MessageLiteOrBuilder {
}
