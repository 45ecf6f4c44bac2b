/*
 * Declares no members of its own beyond MessageLiteOrBuilder's methods.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.MessageLiteOrBuilder;

public interface EventCodeOrBuilder extends MessageLiteOrBuilder {
}
