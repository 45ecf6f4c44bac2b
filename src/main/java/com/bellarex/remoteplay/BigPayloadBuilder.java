/*
 * Builds Takion$BigPayload messages one field at a time: each setter first calls copyOnWrite, then
 * writes a single field into the held instance and returns this builder so calls can chain.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$BigPayload;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;

/**
 * Builder of Takion$BigPayload.
 */
public final class BigPayloadBuilder extends
        GeneratedMessageLite.Builder<
                Takion$BigPayload, BigPayloadBuilder> {
    /**
     * Starts from DEFAULT_INSTANCE, so any field that is never set keeps its default value.
     */
    public BigPayloadBuilder() {
        super(Takion$BigPayload.DEFAULT_INSTANCE);
    }

    public BigPayloadBuilder setClientVersion(int value) {
        // copyOnWrite makes the held instance a private mutable copy before the write, so the
        // default instance and messages returned by earlier builds stay unchanged.
        copyOnWrite();
        instance.setClientVersion(value);
        return this;
    }

    public BigPayloadBuilder setSessionKey(String value) {
        copyOnWrite();
        instance.setSessionKey(value);
        return this;
    }

    public BigPayloadBuilder setLaunchSpecBytes(ByteString value) {
        copyOnWrite();
        instance.setLaunchSpecBytes(value);
        return this;
    }

    public BigPayloadBuilder setEncryptedKey(ByteString value) {
        copyOnWrite();
        instance.setEncryptedKey(value);
        return this;
    }

    public BigPayloadBuilder setEcdhPubKey(ByteString value) {
        copyOnWrite();
        instance.setEcdhPubKey(value);
        return this;
    }

    public BigPayloadBuilder setEcdhSig(ByteString value) {
        copyOnWrite();
        instance.setEcdhSig(value);
        return this;
    }
}
