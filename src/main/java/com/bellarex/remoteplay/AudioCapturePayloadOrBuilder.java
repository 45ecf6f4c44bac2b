/*
 * Declares nothing beyond the read methods inherited from MessageLiteOrBuilder.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface AudioCapturePayloadOrBuilder extends MessageLiteOrBuilder {
}
