/*
 * Marker interface for the server settings builder, adding no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ServerSettingsPayloadOrBuilder extends
    MessageLiteOrBuilder {
}
