package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.PeriodicTimestampPayloadBuilder;
import com.bellarex.remoteplay.PeriodicTimestampPayloadOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class Takion$PeriodicTimestampPayload extends GeneratedMessageLite<Takion$PeriodicTimestampPayload, PeriodicTimestampPayloadBuilder> implements PeriodicTimestampPayloadOrBuilder {
    private int bitField0_;
    public static final int PERIODICTSINFO_FIELD_NUMBER = 1;
    private ByteString periodicTsInfo_;
    public static final int VERSION_FIELD_NUMBER = 2;
    private int version_;

    private Takion$PeriodicTimestampPayload() {
        periodicTsInfo_ = ByteString.EMPTY;
    }

    public final boolean hasPeriodicTsInfo() {
        return (bitField0_ & 1) != 0;
    }

    public final ByteString getPeriodicTsInfo() {
        return this.periodicTsInfo_;
    }

    private void setPeriodicTsInfo(ByteString value) {
        Objects.requireNonNull(value);
        bitField0_ |= 1;
        this.periodicTsInfo_ = value;
    }

    private void clearPeriodicTsInfo() {
        bitField0_ &= 0xFFFFFFFE;
        this.periodicTsInfo_ = getDefaultInstance().getPeriodicTsInfo();
    }
    public final boolean hasVersion() {
        return (bitField0_ & 0x2) != 0;
    }

    public final int getVersion() {
        return version_;
    }

    private void setVersion(int value) {
        bitField0_ |= 0x2;
        version_ = value;
    }

    private void clearVersion() {
        bitField0_ &= 0xFFFFFFFD;
        version_ = 0;
    }

    public static Takion$PeriodicTimestampPayload parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (Takion$PeriodicTimestampPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$PeriodicTimestampPayload parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Takion$PeriodicTimestampPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$PeriodicTimestampPayload parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Takion$PeriodicTimestampPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$PeriodicTimestampPayload parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Takion$PeriodicTimestampPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$PeriodicTimestampPayload parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Takion$PeriodicTimestampPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$PeriodicTimestampPayload parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Takion$PeriodicTimestampPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$PeriodicTimestampPayload parseFrom(InputStream data) throws IOException {
        return (Takion$PeriodicTimestampPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$PeriodicTimestampPayload parseFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Takion$PeriodicTimestampPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$PeriodicTimestampPayload parseDelimitedFrom(InputStream data) throws IOException {
        return (Takion$PeriodicTimestampPayload)parseDelimitedFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$PeriodicTimestampPayload parseDelimitedFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Takion$PeriodicTimestampPayload)parseDelimitedFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$PeriodicTimestampPayload parseFrom(CodedInputStream data) throws IOException {
        return (Takion$PeriodicTimestampPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$PeriodicTimestampPayload parseFrom(CodedInputStream data, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Takion$PeriodicTimestampPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
     public static PeriodicTimestampPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static PeriodicTimestampPayloadBuilder newBuilder(Takion$PeriodicTimestampPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$PeriodicTimestampPayload();
            case NEW_BUILDER:
                return new PeriodicTimestampPayloadBuilder();
            case BUILD_MESSAGE_INFO: {
                // Field names in the order the schema string below refers to them
                Object[] objects = {"bitField0_", "periodicTsInfo_", "version_"};
                return newMessageInfo(DEFAULT_INSTANCE,
                        "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\0\u0002\u0001\u150a\0\u0002\u150b\u0001", objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$PeriodicTimestampPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$PeriodicTimestampPayload.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<Takion$PeriodicTimestampPayload>(DEFAULT_INSTANCE);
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

    public static final Takion$PeriodicTimestampPayload DEFAULT_INSTANCE;

    private static volatile Parser<Takion$PeriodicTimestampPayload> PARSER;

    static {
        Takion$PeriodicTimestampPayload defaultInstance = new Takion$PeriodicTimestampPayload();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Takion$PeriodicTimestampPayload.class, defaultInstance);
    }

    public static Takion$PeriodicTimestampPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Takion$PeriodicTimestampPayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

}
