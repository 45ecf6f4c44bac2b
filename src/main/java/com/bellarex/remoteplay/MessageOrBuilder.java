/*
 * Marker interface that adds nothing to MessageLiteOrBuilder's read-only accessors.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface MessageOrBuilder extends
        MessageLiteOrBuilder {
}
