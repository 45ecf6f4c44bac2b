/*
 * Marker interface for the XMB command builder; it declares no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface XmbCommandPayloadOrBuilder extends
    MessageLiteOrBuilder {
}
