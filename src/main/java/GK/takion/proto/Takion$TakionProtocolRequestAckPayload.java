package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.TakionProtocolRequestAckPayloadBuilder;
import com.bellarex.remoteplay.TakionProtocolRequestAckPayloadOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$TakionProtocolRequestAckPayload extends GeneratedMessageLite<Takion$TakionProtocolRequestAckPayload, TakionProtocolRequestAckPayloadBuilder> implements TakionProtocolRequestAckPayloadOrBuilder {
    public static final Takion$TakionProtocolRequestAckPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$TakionProtocolRequestAckPayload> PARSER = null;
    public static final int TAKIONPROTOCOLVERSION_FIELD_NUMBER = 1;
    private int bitField0_;
    private int takionProtocolVersion_;

    private Takion$TakionProtocolRequestAckPayload() {}

    public final boolean hasTakionProtocolVersion() {
        return (this.bitField0_ & 1) != 0;
    }

    public final int getTakionProtocolVersion() {
        return this.takionProtocolVersion_;
    }

    private void setTakionProtocolVersion(int value) {
        this.bitField0_ |= 1;
        this.takionProtocolVersion_ = value;
    }

    private void clearTakionProtocolVersion() {
        this.bitField0_ &= -2;
        this.takionProtocolVersion_ = 0;
    }

    public static Takion$TakionProtocolRequestAckPayload parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$TakionProtocolRequestAckPayload parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$TakionProtocolRequestAckPayload parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$TakionProtocolRequestAckPayload parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$TakionProtocolRequestAckPayload parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$TakionProtocolRequestAckPayload parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$TakionProtocolRequestAckPayload parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$TakionProtocolRequestAckPayload parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$TakionProtocolRequestAckPayload parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$TakionProtocolRequestAckPayload parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$TakionProtocolRequestAckPayload parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$TakionProtocolRequestAckPayload parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static TakionProtocolRequestAckPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static TakionProtocolRequestAckPayloadBuilder newBuilder(Takion$TakionProtocolRequestAckPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$TakionProtocolRequestAckPayload();
            case NEW_BUILDER:
                return new TakionProtocolRequestAckPayloadBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u100b\u0000", new Object[]{"bitField0_", "takionProtocolVersion_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Takion$TakionProtocolRequestAckPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$TakionProtocolRequestAckPayload.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf((byte) 1);
            default:
                throw null;
        }
    }

    static {
        Takion$TakionProtocolRequestAckPayload defaultInstance = new Takion$TakionProtocolRequestAckPayload();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Takion$TakionProtocolRequestAckPayload.class, defaultInstance);
    }

    public static Takion$TakionProtocolRequestAckPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Takion$TakionProtocolRequestAckPayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
