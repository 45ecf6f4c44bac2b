package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.HeaderRequestPayloadBuilder;
import com.bellarex.remoteplay.MediaType;
import com.bellarex.remoteplay.HeaderRequestPayloadOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$HeaderRequestPayload extends GeneratedMessageLite<Takion$HeaderRequestPayload, HeaderRequestPayloadBuilder> implements HeaderRequestPayloadOrBuilder {
    private Takion$HeaderRequestPayload() {
    }

    public static final int TYPE_FIELD_NUMBER = 1;
    private int type_;

    public final boolean hasType() {
        return (this.bitField0_ & 1) != 0;
    }

    public final MediaType getType() {
        MediaType result = MediaType.forNumber(this.type_);
        return result == null ? MediaType.AUDIO : result;
    }

    private void setType(MediaType value) {
        this.type_ = value.getNumber();
        this.bitField0_ |= 1;
    }

    private void clearType() {
        this.bitField0_ &= -2;
        this.type_ = 0;
    }

    public static Takion$HeaderRequestPayload parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$HeaderRequestPayload parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$HeaderRequestPayload parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$HeaderRequestPayload parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$HeaderRequestPayload parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$HeaderRequestPayload parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$HeaderRequestPayload parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$HeaderRequestPayload parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$HeaderRequestPayload parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$HeaderRequestPayload parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$HeaderRequestPayload parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$HeaderRequestPayload parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static HeaderRequestPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$HeaderRequestPayload();
            case NEW_BUILDER:
                return new HeaderRequestPayloadBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0001\u0001\u1d0c\u0000", new Object[]{"bitField0_", "type_", MediaType.getVerifier()});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Takion$HeaderRequestPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$HeaderRequestPayload.class) {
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
    public static final Takion$HeaderRequestPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$HeaderRequestPayload> PARSER;

    static {
        Takion$HeaderRequestPayload defaultInstance = new Takion$HeaderRequestPayload();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Takion$HeaderRequestPayload.class, defaultInstance);
    }

    public static Takion$HeaderRequestPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Takion$HeaderRequestPayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static HeaderRequestPayloadBuilder newBuilder(Takion$HeaderRequestPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }
}
