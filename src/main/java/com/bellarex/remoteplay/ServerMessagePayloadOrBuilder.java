/*
 * Marker interface for the server message builder; it declares no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ServerMessagePayloadOrBuilder extends
    MessageLiteOrBuilder {
}
