/*
 * Declares no members of its own; everything comes from MessageLiteOrBuilder.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface DirectMessagePayloadOrBuilder extends MessageLiteOrBuilder {
}
