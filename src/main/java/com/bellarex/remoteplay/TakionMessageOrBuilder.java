/*
 * Marker interface for the top-level message builder, adding no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface TakionMessageOrBuilder extends
    MessageLiteOrBuilder {
}
