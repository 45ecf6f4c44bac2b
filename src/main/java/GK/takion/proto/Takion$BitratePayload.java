package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.BitratePayloadBuilder;
import com.bellarex.remoteplay.BitratePayloadOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$BitratePayload extends GeneratedMessageLite<Takion$BitratePayload, BitratePayloadBuilder> implements BitratePayloadOrBuilder {
    public static final int TOGGLE_FIELD_NUMBER = 1;
    public static final int BITRATECHANGE_FIELD_NUMBER = 2;
    public static final Takion$BitratePayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$BitratePayload> PARSER;
    private int bitField0_;
    private float bitrateChange_;
    private boolean toggle_;

    private Takion$BitratePayload() {
    }

    public final boolean hasToggle() {
        return (this.bitField0_ & 1) != 0;
    }

    public final boolean getToggle() {
        return this.toggle_;
    }

    private void setToggle(boolean toggle) {
        this.bitField0_ |= 1;
        this.toggle_ = toggle;
    }

    private void clearToggle() {
        this.bitField0_ &= -2;
        this.toggle_ = false;
    }

    public final boolean hasBitrateChange() {
        return (this.bitField0_ & 2) != 0;
    }

    public final float getBitrateChange() {
        return this.bitrateChange_;
    }

    private void setBitrateChange(float bitrateChange) {
        this.bitField0_ |= 2;
        this.bitrateChange_ = bitrateChange;
    }

    private void clearBitrateChange() {
        this.bitField0_ &= -3;
        this.bitrateChange_ = 0.0f;
    }

    public static Takion$BitratePayload parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Takion$BitratePayload parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static Takion$BitratePayload parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static Takion$BitratePayload parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static Takion$BitratePayload parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static Takion$BitratePayload parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
    }

    public static Takion$BitratePayload parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Takion$BitratePayload parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static Takion$BitratePayload parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Takion$BitratePayload parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static Takion$BitratePayload parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static Takion$BitratePayload parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

   public static BitratePayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static BitratePayloadBuilder newBuilder(Takion$BitratePayload bitratePayload) {
        return DEFAULT_INSTANCE.createBuilder(bitratePayload);
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$BitratePayload();
            case NEW_BUILDER:
                return new BitratePayloadBuilder();
            case BUILD_MESSAGE_INFO:
                // Field names and encoded field layout for the protobuf runtime
                Object[] objects = {"bitField0_", "toggle_", "bitrateChange_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1007\u0000\u0002\u1001\u0001", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Takion$BitratePayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$BitratePayload.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            default:
                throw null;
        }
    }

    public static Takion$BitratePayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Takion$BitratePayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    static {
        Takion$BitratePayload bitratePayload = new Takion$BitratePayload();
        DEFAULT_INSTANCE = bitratePayload;
        GeneratedMessageLite.registerDefaultInstance(Takion$BitratePayload.class, bitratePayload);
    }
}
