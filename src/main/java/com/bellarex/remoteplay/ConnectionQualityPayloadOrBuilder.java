/*
 * Read-side protobuf lite interface for the connection quality payload, declaring no accessors of
 * its own.
 */
package com.bellarex.remoteplay;

public interface ConnectionQualityPayloadOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
