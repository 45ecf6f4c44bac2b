/*
 * Declares nothing of its own beyond what MessageLiteOrBuilder provides.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface HeaderRequestPayloadOrBuilder extends MessageLiteOrBuilder {
}
