package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.ClientInfoPayloadBuilder;
import com.bellarex.remoteplay.ClientInfoPayloadOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$ClientInfoPayload extends GeneratedMessageLite<Takion$ClientInfoPayload, ClientInfoPayloadBuilder> implements ClientInfoPayloadOrBuilder {
    public static final int SESSIONKEY_FIELD_NUMBER = 1;
    public static final int GCMTAG_FIELD_NUMBER = 2;
    public static final int KEYPOS_FIELD_NUMBER = 3;
    private int bitField0_;
    private int gcmTag_;
    private int keyPos_;
    private byte memoizedIsInitialized = 2;
    private String sessionKey_ = "";

    private Takion$ClientInfoPayload() {
    }

    public final boolean hasSessionKey() {
        return (this.bitField0_ & 1) != 0;
    }

    public final String getSessionKey() {
        return this.sessionKey_;
    }

    public final ByteString getSessionKeyBytes() {
        return ByteString.copyFromUtf8(this.sessionKey_);
    }

    private void setSessionKey(String sessionKey) {
        sessionKey.getClass();
        this.bitField0_ |= 1;
        this.sessionKey_ = sessionKey;
    }

    private void clearSessionKey() {
        this.bitField0_ &= -2;
        this.sessionKey_ = getDefaultInstance().getSessionKey();
    }

    private void setSessionKeyBytes(ByteString byteString) {
        this.sessionKey_ = byteString.toStringUtf8();
        this.bitField0_ |= 1;
    }

    public final boolean hasGcmTag() {
        return (this.bitField0_ & 2) != 0;
    }

    public final int getGcmTag() {
        return this.gcmTag_;
    }

    private void setGcmTag(int gcmTag) {
        this.bitField0_ |= 2;
        this.gcmTag_ = gcmTag;
    }

    private void clearGcmTag() {
        this.bitField0_ &= -3;
        this.gcmTag_ = 0;
    }

    public final boolean hasKeyPos() {
        return (this.bitField0_ & 4) != 0;
    }

    public final int getKeyPos() {
        return this.keyPos_;
    }

    private void setKeyPos(int keyPos) {
        this.bitField0_ |= 4;
        this.keyPos_ = keyPos;
    }

    private void clearKeyPos() {
        this.bitField0_ &= -5;
        this.keyPos_ = 0;
    }

    public static Takion$ClientInfoPayload parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Takion$ClientInfoPayload parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static Takion$ClientInfoPayload parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static Takion$ClientInfoPayload parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static Takion$ClientInfoPayload parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static Takion$ClientInfoPayload parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
    }

    public static Takion$ClientInfoPayload parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Takion$ClientInfoPayload parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static Takion$ClientInfoPayload parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Takion$ClientInfoPayload parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static Takion$ClientInfoPayload parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static Takion$ClientInfoPayload parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static ClientInfoPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static ClientInfoPayloadBuilder newBuilder(Takion$ClientInfoPayload clientInfoPayload) {
        return DEFAULT_INSTANCE.createBuilder(clientInfoPayload);
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$ClientInfoPayload();
            case NEW_BUILDER:
                return new ClientInfoPayloadBuilder();
            case BUILD_MESSAGE_INFO:
                // Field names and encoded field layout for the protobuf runtime
                Object[] objects = {"bitField0_", "sessionKey_", "gcmTag_", "keyPos_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0001\u0001\u1508\u0000\u0002\u100b\u0001\u0003\u100b\u0002", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Takion$ClientInfoPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$ClientInfoPayload.class) {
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

    public static Takion$ClientInfoPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<Takion$ClientInfoPayload> PARSER;
    public static final Takion$ClientInfoPayload DEFAULT_INSTANCE;

    public static Parser<Takion$ClientInfoPayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    static {
        Takion$ClientInfoPayload clientInfoPayload = new Takion$ClientInfoPayload();
        DEFAULT_INSTANCE = clientInfoPayload;
        GeneratedMessageLite.registerDefaultInstance(Takion$ClientInfoPayload.class, clientInfoPayload);
    }
}
