/*
 * Marker interface for the MTU command builder, adding no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface MtuCommandOrBuilder extends
    MessageLiteOrBuilder {
}
