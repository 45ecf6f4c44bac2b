/*
 * Marker interface for the video capture builder, adding no methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface VideoCapturePayloadOrBuilder extends
    MessageLiteOrBuilder {
}
