/*
 * Adds no methods of its own beyond what MessageLiteOrBuilder declares.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface DebugOptionOrBuilder extends MessageLiteOrBuilder {
}
