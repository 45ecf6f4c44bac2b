/*
 * Adds nothing to the methods MessageLiteOrBuilder already declares.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LogPayloadOrBuilder extends MessageLiteOrBuilder {
}
