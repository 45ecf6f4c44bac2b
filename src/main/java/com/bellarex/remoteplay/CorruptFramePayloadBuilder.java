package com.bellarex.remoteplay;

import GK.takion.proto.Takion$CorruptFramePayload;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code Takion.CorruptFramePayload}
 */
public final class CorruptFramePayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$CorruptFramePayload, CorruptFramePayloadBuilder>
        implements CorruptFramePayloadOrBuilder {
    /**
     * Starts from the shared default instance. Each setter below calls copyOnWrite first, so that
     * default is never changed.
     */
    public CorruptFramePayloadBuilder() {
        super(Takion$CorruptFramePayload.DEFAULT_INSTANCE);
    }


    /**
     * <pre>
     * Start of range in corrupted frame
     * </pre>
     */
    public CorruptFramePayloadBuilder withStart(int val) {
        copyOnWrite();
        instance.setStart(val);
        return this;
    }

    /**
     * <pre>
     * End of range in corrupted frame
     * </pre>
     */
    public CorruptFramePayloadBuilder withEnd(int val) {
        copyOnWrite();
        instance.setEnd(val);
        return this;
    }
}
