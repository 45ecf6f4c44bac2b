package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.GkTracePayloadBuilder;
import com.bellarex.remoteplay.GkTracePayloadOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$GkTracePayload extends GeneratedMessageLite<Takion$GkTracePayload, GkTracePayloadBuilder> implements GkTracePayloadOrBuilder {
    private Takion$GkTracePayload() {
    }

    public static final int SEQNO_FIELD_NUMBER = 1;
    private int seqNo_;

    public final boolean hasSeqNo() {
        return (this.bitField0_ & 1) != 0;
    }

    public final int getSeqNo() {
        return this.seqNo_;
    }

    private void setSeqNo(int value) {
        this.bitField0_ |= 1;
        this.seqNo_ = value;
    }

    private void clearSeqNo() {
        this.bitField0_ &= -2;
        this.seqNo_ = 0;
    }

    public static final int GCMTAG_FIELD_NUMBER = 2;
    private int gcmTag_;

    public final boolean hasGcmTag() {
        return (this.bitField0_ & 2) != 0;
    }

    public final int getGcmTag() {
        return this.gcmTag_;
    }

    private void setGcmTag(int value) {
        this.bitField0_ |= 2;
        this.gcmTag_ = value;
    }

    private void clearGcmTag() {
        this.bitField0_ &= -3;
        this.gcmTag_ = 0;
    }

    public static final int KEYPOS_FIELD_NUMBER = 3;
    private int keyPos_;

    public final boolean hasKeyPos() {
        return (this.bitField0_ & 4) != 0;
    }

    public final int getKeyPos() {
        return this.keyPos_;
    }

    private void setKeyPos(int value) {
        this.bitField0_ |= 4;
        this.keyPos_ = value;
    }

    private void clearKeyPos() {
        this.bitField0_ &= -5;
        this.keyPos_ = 0;
    }

    public static Takion$GkTracePayload parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$GkTracePayload parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$GkTracePayload parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$GkTracePayload parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$GkTracePayload parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$GkTracePayload parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$GkTracePayload parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$GkTracePayload parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$GkTracePayload parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$GkTracePayload parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$GkTracePayload parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$GkTracePayload parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static GkTracePayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$GkTracePayload();
            case NEW_BUILDER:
                return new GkTracePayloadBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0003\u0001\u150b\u0000\u0002\u150b\u0001\u0003\u150b\u0002", new Object[]{"bitField0_", "seqNo_", "gcmTag_", "keyPos_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Takion$GkTracePayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$GkTracePayload.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf(this.memoizedIsInitialized);
            case SET_MEMOIZED_IS_INITIALIZED:
                this.memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                return null;
            default:
                throw null;
        }
    }

    private int bitField0_;
    private byte memoizedIsInitialized = 2;
    public static final Takion$GkTracePayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$GkTracePayload> PARSER;

    static {
        Takion$GkTracePayload defaultInstance = new Takion$GkTracePayload();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Takion$GkTracePayload.class, defaultInstance);
    }

    public static Takion$GkTracePayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Takion$GkTracePayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static GkTracePayloadBuilder newBuilder(Takion$GkTracePayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }
}
