/*
 * Declares no members beyond those inherited from MessageLiteOrBuilder.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LogMessageOrBuilder extends MessageLiteOrBuilder {
}
