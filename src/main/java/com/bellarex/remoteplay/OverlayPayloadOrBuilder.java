/*
 * Declares nothing beyond the methods inherited from MessageLiteOrBuilder.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface OverlayPayloadOrBuilder extends MessageLiteOrBuilder {
}
