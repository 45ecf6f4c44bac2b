/*
 * Marker interface for the play-time-left builder, adding no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface PlayTimeLeftPayloadOrBuilder extends
    MessageLiteOrBuilder {
}
