/*
 * Adds nothing to the methods inherited from MessageLiteOrBuilder.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface DisconnectPayloadOrBuilder extends MessageLiteOrBuilder {
}
