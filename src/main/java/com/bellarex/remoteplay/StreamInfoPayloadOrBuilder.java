/*
 * Marker interface for the stream info builder; it declares no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface StreamInfoPayloadOrBuilder extends
    MessageLiteOrBuilder {
}
