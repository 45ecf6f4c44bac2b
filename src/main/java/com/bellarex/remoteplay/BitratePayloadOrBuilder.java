/*
 * Empty extension of MessageLiteOrBuilder; it adds no members of its own.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface BitratePayloadOrBuilder extends MessageLiteOrBuilder {
}
