/*
 * Marker interface for the periodic timestamp builder; declares no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface PeriodicTimestampPayloadOrBuilder extends
    MessageLiteOrBuilder {
}
