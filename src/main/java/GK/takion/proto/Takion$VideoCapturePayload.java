package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.VideoCapturePayloadBuilder;
import com.bellarex.remoteplay.VideoCapturePayloadOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$VideoCapturePayload extends GeneratedMessageLite<Takion$VideoCapturePayload, VideoCapturePayloadBuilder> implements VideoCapturePayloadOrBuilder {
    public static final int SERVERSIDE_FIELD_NUMBER = 1;
    public static final int IDRPERIOD_FIELD_NUMBER = 2;
    public static final Takion$VideoCapturePayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$VideoCapturePayload> PARSER;
    private int bitField0_;
    private boolean serverSide_;
    private int idrperiod_;

    private Takion$VideoCapturePayload() {
    }

    public final boolean hasServerSide() {
        return (this.bitField0_ & 1) != 0;
    }

    public final boolean getServerSide() {
        return this.serverSide_;
    }

    private void setServerSide(boolean value) {
        this.bitField0_ |= 1;
        this.serverSide_ = value;
    }

    private void clearServerSide() {
        this.bitField0_ &= -2;
        this.serverSide_ = false;
    }

    public final boolean hasIdrperiod() {
        return (this.bitField0_ & 2) != 0;
    }

    public final int getIdrperiod() {
        return this.idrperiod_;
    }

    private void setIdrperiod(int value) {
        this.bitField0_ |= 2;
        this.idrperiod_ = value;
    }

    private void clearIdrperiod() {
        this.bitField0_ &= -3;
        this.idrperiod_ = 0;
    }

    public static Takion$VideoCapturePayload parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$VideoCapturePayload parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$VideoCapturePayload parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$VideoCapturePayload parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$VideoCapturePayload parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$VideoCapturePayload parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$VideoCapturePayload parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$VideoCapturePayload parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$VideoCapturePayload parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$VideoCapturePayload parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$VideoCapturePayload parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$VideoCapturePayload parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static VideoCapturePayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static VideoCapturePayloadBuilder newBuilder(Takion$VideoCapturePayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override 
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Takion$VideoCapturePayload();
            }
            case NEW_BUILDER: {
                return new VideoCapturePayloadBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{"bitField0_", "serverSide_", "idrperiod_"};
                // Field layout descriptor read by the lite runtime
                String info = "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\0\0\u0001\u1007\0\u0002\u100b\u0001";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Takion$VideoCapturePayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$VideoCapturePayload.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            default: {
                throw null;
            }
        }
    }

    public static Takion$VideoCapturePayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Takion$VideoCapturePayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    static {
        Takion$VideoCapturePayload defaultInstance = new Takion$VideoCapturePayload();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Takion$VideoCapturePayload.class, defaultInstance);
    }
}
