/*
 * Marker interface for the command payload builder, adding no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface SenkushaPayloadOrBuilder extends
    MessageLiteOrBuilder {
}
