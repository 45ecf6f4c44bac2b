/*
 * Marker interface for the bandwidth command builder, adding nothing to MessageLiteOrBuilder.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface BandwidthCommandOrBuilder extends
    MessageLiteOrBuilder {
}
