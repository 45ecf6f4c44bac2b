/*
 * Declares nothing of its own beyond MessageLiteOrBuilder's inherited methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface CursorPayloadOrBuilder extends MessageLiteOrBuilder {
}
