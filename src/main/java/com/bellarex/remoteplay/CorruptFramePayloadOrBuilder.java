/*
 * Adds no members beyond those MessageLiteOrBuilder already declares.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface CorruptFramePayloadOrBuilder extends MessageLiteOrBuilder {
}
