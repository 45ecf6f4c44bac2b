package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.CorruptFramePayloadBuilder;
import com.bellarex.remoteplay.CorruptFramePayloadOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$CorruptFramePayload extends GeneratedMessageLite<Takion$CorruptFramePayload, CorruptFramePayloadBuilder> implements CorruptFramePayloadOrBuilder {
    private int bitField0_;
    public static final int START_FIELD_NUMBER = 1;
    private int start_;

    private Takion$CorruptFramePayload() {
    }

    public final boolean hasStart() {
        return (bitField0_ & 0x1) != 0;
    }

    public final int getStart() {
        return start_;
    }

    public final void setStart(int value) {
        bitField0_ |= 0x1;
        start_ = value;
    }

    private void clearStart() {
        bitField0_ &= ~0x1;
        start_ = 0;
    }

    public static final int END_FIELD_NUMBER = 2;
    private int end_;

    public final boolean hasEnd() {
        return (bitField0_ & 0x2) != 0;
    }

    public final int getEnd() {
        return end_;
    }

    public final void setEnd(int value) {
        bitField0_ |= 0x2;
        end_ = value;
    }

    private void clearEnd() {
        bitField0_ &= ~0x2;
        end_ = 0;
    }

    public static Takion$CorruptFramePayload parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Takion$CorruptFramePayload parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Takion$CorruptFramePayload parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Takion$CorruptFramePayload parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Takion$CorruptFramePayload parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Takion$CorruptFramePayload parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Takion$CorruptFramePayload parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static Takion$CorruptFramePayload parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Takion$CorruptFramePayload parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Takion$CorruptFramePayload parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Takion$CorruptFramePayload parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static Takion$CorruptFramePayload parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CorruptFramePayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
    public static CorruptFramePayloadBuilder newBuilder(Takion$CorruptFramePayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    // Cached result of the required-field check; 2 means not yet computed.
    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Takion$CorruptFramePayload();
            }
            case NEW_BUILDER: {
                return new CorruptFramePayloadBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "bitField0_",
                        "start_",
                        "end_",
                };
                String info =
                        "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0002\u0001\u150b\u0000" +
                                "\u0002\u150b\u0001";
                return Takion$CorruptFramePayload.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Takion$CorruptFramePayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$CorruptFramePayload.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser =
                                    new DefaultInstanceBasedParser<Takion$CorruptFramePayload>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return memoizedIsInitialized;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                return null;
            }
        }
        throw null;
    }

    public static final Takion$CorruptFramePayload DEFAULT_INSTANCE;
    static {
        Takion$CorruptFramePayload defaultInstance = new Takion$CorruptFramePayload();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                Takion$CorruptFramePayload.class, defaultInstance);
    }

    public static Takion$CorruptFramePayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<Takion$CorruptFramePayload> PARSER;

    public static Parser<Takion$CorruptFramePayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
