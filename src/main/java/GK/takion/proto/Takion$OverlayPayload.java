package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.OverlayCorner;
import com.bellarex.remoteplay.OverlayPayloadBuilder;
import com.bellarex.remoteplay.OverlayPayloadOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$OverlayPayload extends GeneratedMessageLite<Takion$OverlayPayload, OverlayPayloadBuilder> implements OverlayPayloadOrBuilder {
    private int bitField0_;
    public static final int ENABLE_FIELD_NUMBER = 1;
    private boolean enable_;
    public static final int TOGGLE_FIELD_NUMBER = 2;
    private boolean toggle_;
    public static final int LOCATION_FIELD_NUMBER = 3;
    private int location_;
    public static final int LEVEL_FIELD_NUMBER = 4;
    private int level_;

    private Takion$OverlayPayload() {}

    public final boolean hasEnable() {
        return (bitField0_ & 1) != 0;
    }

    public final boolean getEnable() {return enable_; }

    private void setEnable(boolean value) {
        bitField0_ |= 1;
        this.enable_ = value;
    }

    private void clearEnable() {
        bitField0_ &= -2;
        enable_ = false;
    }

    public final boolean hasToggle() {
        return (bitField0_ & 2) != 0;
    }

    public final boolean getToggle() {return toggle_; }

    private void setToggle(boolean value) {
        bitField0_ |= 2;
        this.toggle_ = value;
    }

    private void clearToggle() {
        bitField0_ &= -3;
        toggle_ = false;
    }

    public final boolean hasLocation() {
        return (bitField0_ & 4) != 0;
    }

    public final OverlayCorner getLocation() {
        OverlayCorner result = OverlayCorner.forNumber(location_);
        return (result == null) ? OverlayCorner.TOP_LEFT : result;
    }

    private void setLocation(OverlayCorner value) {
        this.location_ = value.getNumber();
        bitField0_ |= 4;
    }

    private void clearLocation() {
        bitField0_ &= -5;
        location_ = 0;
    }

    public final boolean hasLevel() {
        return (bitField0_ & 8) != 0;
    }

    public final int getLevel() {return level_; }

    private void setLevel(int value) {
        bitField0_ |= 8;
        this.level_ = value;
    }

    private void clearLevel() {
        bitField0_ &= -9;
        level_ = 0;
    }

    public static Takion$OverlayPayload parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (Takion$OverlayPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$OverlayPayload parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Takion$OverlayPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$OverlayPayload parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Takion$OverlayPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$OverlayPayload parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Takion$OverlayPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$OverlayPayload parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Takion$OverlayPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$OverlayPayload parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Takion$OverlayPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$OverlayPayload parseFrom(InputStream data) throws IOException {
        return (Takion$OverlayPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$OverlayPayload parseFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Takion$OverlayPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$OverlayPayload parseDelimitedFrom(InputStream data) throws IOException {
        return (Takion$OverlayPayload)parseDelimitedFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$OverlayPayload parseDelimitedFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Takion$OverlayPayload)parseDelimitedFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$OverlayPayload parseFrom(CodedInputStream data) throws IOException {
        return (Takion$OverlayPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$OverlayPayload parseFrom(CodedInputStream data, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Takion$OverlayPayload)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static OverlayPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static OverlayPayloadBuilder newBuilder(Takion$OverlayPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$OverlayPayload();
            case NEW_BUILDER:
                return new OverlayPayloadBuilder();
            case BUILD_MESSAGE_INFO: {
                // Field names and enum verifier, in the order the schema string below refers to them
                Object[] objects = {"bitField0_", "enable_", "toggle_", "location_", OverlayCorner.getVerifier(), "level_"};
                return newMessageInfo(DEFAULT_INSTANCE,
                        "\u0001\u0004\0\u0001\u0001\u0004\u0004\0\0\0\u0001\u1007\0\u0002\u1007\u0001\u0003\u180c\u0002\u0004\u100b\u0003",
                        objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$OverlayPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$OverlayPayload.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<Takion$OverlayPayload>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf((byte)1);
            default:
                throw null;
        }
    }

    public static final Takion$OverlayPayload DEFAULT_INSTANCE;

    private static volatile Parser<Takion$OverlayPayload> PARSER;

    static {
        Takion$OverlayPayload defaultInstance = new Takion$OverlayPayload();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Takion$OverlayPayload.class, defaultInstance);
    }

    public static Takion$OverlayPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Takion$OverlayPayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

}
