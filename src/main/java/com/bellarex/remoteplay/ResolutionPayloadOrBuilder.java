/*
 * Marker interface for the resolution payload builder; declares no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ResolutionPayloadOrBuilder extends
    MessageLiteOrBuilder {
}
