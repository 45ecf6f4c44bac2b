/*
 * Adds nothing to what MessageLiteOrBuilder itself declares.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface FpsChangePayloadOrBuilder extends MessageLiteOrBuilder {
}
