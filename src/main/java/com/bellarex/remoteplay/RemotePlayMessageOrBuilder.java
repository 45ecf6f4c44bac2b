/*
 * Marker interface adding nothing to the protobuf MessageLiteOrBuilder contract.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface RemotePlayMessageOrBuilder extends MessageLiteOrBuilder {
}
