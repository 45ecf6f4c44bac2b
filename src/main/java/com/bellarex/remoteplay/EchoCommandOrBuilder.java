/*
 * Marker interface for the echo command builder; it declares no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface EchoCommandOrBuilder extends
    MessageLiteOrBuilder {
}
