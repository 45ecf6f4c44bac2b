/*
 * Read-side protobuf lite interface for a client metric message, declaring no accessors of its
 * own.
 */
package com.bellarex.remoteplay;

public interface ClientMetricOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
