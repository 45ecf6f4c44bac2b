/*
 * Protobuf lite builder for a controller connection payload. Each setter first makes the wrapped
 * message writable, then writes one field and returns this, so calls can be chained before build.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$ControllerConnectionPayload;

public final class ControllerConnectionPayloadBuilder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
                Takion$ControllerConnectionPayload, ControllerConnectionPayloadBuilder> implements
        ControllerConnectionPayloadOrBuilder {
    public ControllerConnectionPayloadBuilder() {
        super(Takion$ControllerConnectionPayload.DEFAULT_INSTANCE);
    }

    public final ControllerConnectionPayloadBuilder setControllerId(int value) {
        // copyOnWrite has to run before the write, so the change never lands on the shared default
        // instance or on a message that was already built.
        copyOnWrite();
        instance.setControllerId(value);
        return this;
    }

    public final ControllerConnectionPayloadBuilder setConnected(boolean value) {
        copyOnWrite();
        instance.setConnected(value);
        return this;
    }

    public final ControllerConnectionPayloadBuilder setControllerType(com.bellarex.remoteplay.ControllerType value) {
        copyOnWrite();
        instance.setControllerType(value);
        return this;
    }

}
