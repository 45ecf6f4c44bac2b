/*
 * Marker interface for the client MTU command builder, adding no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ClientMtuCommandOrBuilder extends
    MessageLiteOrBuilder {
}
