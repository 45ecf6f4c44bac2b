/*
 * Marker interface for the timer payload builder; it declares no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface TimerPayloadOrBuilder extends
    MessageLiteOrBuilder {
}
