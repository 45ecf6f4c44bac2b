/*
 * Marker interface for the protocol request builder, adding no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface TakionProtocolRequestPayloadOrBuilder extends
    MessageLiteOrBuilder {
}
