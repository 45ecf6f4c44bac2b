/*
 * Extends MessageLiteOrBuilder without adding any members of its own.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface DeepLinkPayloadOrBuilder extends MessageLiteOrBuilder {
}
