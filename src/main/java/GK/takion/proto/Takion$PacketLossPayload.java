package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.PacketLossPayloadBuilder;
import com.bellarex.remoteplay.PacketLossPayloadOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$PacketLossPayload extends GeneratedMessageLite<Takion$PacketLossPayload, PacketLossPayloadBuilder> implements PacketLossPayloadOrBuilder {
    private int bitField0_;
    public static final int START_FIELD_NUMBER = 1;
    private int start_;
    public static final int END_FIELD_NUMBER = 2;
    private int end_;
    public static final int PACKETSRECEIVED_FIELD_NUMBER = 3;
    private int packetsReceived_;

    private Takion$PacketLossPayload() {}

    public final boolean hasStart() {
        return (this.bitField0_ & 0x1) != 0;
    }

    public final int getStart() {
        return this.start_;
    }

    private void setStart(int value) {
        this.bitField0_ |= 0x1;
        this.start_ = value;
    }

    private void clearStart() {
        this.bitField0_ &= 0xFFFFFFFE;
        this.start_ = 0;
    }

    public final boolean hasEnd() {
        return (this.bitField0_ & 0x2) != 0;
    }

    public final int getEnd() {
        return this.end_;
    }

    private void setEnd(int value) {
        this.bitField0_ |= 0x2;
        this.end_ = value;
    }

    private void clearEnd() {
        this.bitField0_ &= 0xFFFFFFFD;
        this.end_ = 0;
    }

    public final boolean hasPacketsReceived() {
        return (this.bitField0_ & 0x4) != 0;
    }

    public final int getPacketsReceived() {
        return this.packetsReceived_;
    }

    private void setPacketsReceived(int value) {
        this.bitField0_ |= 0x4;
        this.packetsReceived_ = value;
    }

    private void clearPacketsReceived() {
        this.bitField0_ &= 0xFFFFFFFB;
        this.packetsReceived_ = 0;
    }

    public static Takion$PacketLossPayload parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (Takion$PacketLossPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$PacketLossPayload parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Takion$PacketLossPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$PacketLossPayload parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Takion$PacketLossPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$PacketLossPayload parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Takion$PacketLossPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$PacketLossPayload parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Takion$PacketLossPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$PacketLossPayload parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Takion$PacketLossPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$PacketLossPayload parseFrom(InputStream data) throws IOException {
        return (Takion$PacketLossPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$PacketLossPayload parseFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Takion$PacketLossPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$PacketLossPayload parseDelimitedFrom(InputStream data) throws IOException {
        return (Takion$PacketLossPayload)parseDelimitedFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$PacketLossPayload parseDelimitedFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Takion$PacketLossPayload)parseDelimitedFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$PacketLossPayload parseFrom(CodedInputStream data) throws IOException {
        return (Takion$PacketLossPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$PacketLossPayload parseFrom(CodedInputStream data, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Takion$PacketLossPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static PacketLossPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static PacketLossPayloadBuilder newBuilder(Takion$PacketLossPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$PacketLossPayload();
            case NEW_BUILDER:
                return new PacketLossPayloadBuilder();
            case BUILD_MESSAGE_INFO: {
                // Field names in the order the schema string below refers to them
                Object[] objects = {"bitField0_", "start_", "end_", "packetsReceived_"};
                return newMessageInfo(DEFAULT_INSTANCE,
                        "\u0001\u0003\0\u0001\u0001\u0003\u0003\0\0\u0003\u0001\u150b\0\u0002\u150b\u0001\u0003\u150b\u0002",
                        objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$PacketLossPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$PacketLossPayload.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<Takion$PacketLossPayload>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
                return memoizedIsInitialized;
            case SET_MEMOIZED_IS_INITIALIZED:
                memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                return null;
            default:
                throw null;
        }
    }

    private byte memoizedIsInitialized = 2;

    public static final Takion$PacketLossPayload DEFAULT_INSTANCE;

    private static volatile Parser<Takion$PacketLossPayload> PARSER;

    static {
        Takion$PacketLossPayload defaultInstance = new Takion$PacketLossPayload();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Takion$PacketLossPayload.class, defaultInstance);
    }

    public static Takion$PacketLossPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Takion$PacketLossPayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

}
