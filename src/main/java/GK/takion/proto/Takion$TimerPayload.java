package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.TimerPayloadBuilder;
import com.bellarex.remoteplay.TimerPayloadOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$TimerPayload extends GeneratedMessageLite<Takion$TimerPayload, TimerPayloadBuilder> implements TimerPayloadOrBuilder {
    public static final Takion$TimerPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$TimerPayload> PARSER = null;
    public static final int SECONDSLEFT_FIELD_NUMBER = 1;
    public static final int TOTALSECONDS_FIELD_NUMBER = 2;
    private int bitField0_;
    private int secondsLeft_;
    private int totalSeconds_;
    // 1 = initialized, 0 = not initialized, 2 = not yet checked
    private byte memoizedIsInitialized = 2;

    private Takion$TimerPayload() {}

    public final boolean hasSecondsLeft() {
        return (this.bitField0_ & 1) != 0;
    }

    public final int getSecondsLeft() {
        return this.secondsLeft_;
    }

    private void setSecondsLeft(int value) {
        this.bitField0_ |= 1;
        this.secondsLeft_ = value;
    }

    private void clearSecondsLeft() {
        this.bitField0_ &= -2;
        this.secondsLeft_ = 0;
    }

    public final boolean hasTotalSeconds() {
        return (this.bitField0_ & 2) != 0;
    }

    public final int getTotalSeconds() {
        return this.totalSeconds_;
    }

    private void setTotalSeconds(int value) {
        this.bitField0_ |= 2;
        this.totalSeconds_ = value;
    }

    private void clearTotalSeconds() {
        this.bitField0_ &= -3;
        this.totalSeconds_ = 0;
    }

    public static Takion$TimerPayload parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$TimerPayload parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$TimerPayload parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$TimerPayload parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$TimerPayload parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$TimerPayload parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$TimerPayload parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$TimerPayload parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$TimerPayload parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$TimerPayload parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$TimerPayload parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$TimerPayload parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static TimerPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static TimerPayloadBuilder newBuilder(Takion$TimerPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$TimerPayload();
            case NEW_BUILDER:
                return new TimerPayloadBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0002\u0001\u150b\u0000\u0002\u150b\u0001", new Object[]{"bitField0_", "secondsLeft_", "totalSeconds_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Takion$TimerPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$TimerPayload.class) {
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

    static {
        Takion$TimerPayload defaultInstance = new Takion$TimerPayload();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Takion$TimerPayload.class, defaultInstance);
    }

    public static Takion$TimerPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Takion$TimerPayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
