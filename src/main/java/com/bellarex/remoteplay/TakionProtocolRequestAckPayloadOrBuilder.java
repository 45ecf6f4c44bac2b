/*
 * Marker interface for the protocol request ack builder; declares no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface TakionProtocolRequestAckPayloadOrBuilder extends
    MessageLiteOrBuilder {
}
