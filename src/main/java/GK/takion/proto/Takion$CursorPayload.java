package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.CursorPayloadBuilder;
import com.bellarex.remoteplay.CursorPayloadOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class Takion$CursorPayload extends GeneratedMessageLite<Takion$CursorPayload, CursorPayloadBuilder> implements CursorPayloadOrBuilder {
    private int bitField0_;
    public static final int ID_FIELD_NUMBER = 1;
    private int id_;

    public final boolean hasId() {
        return (bitField0_ & 0x1) != 0;
    }

    public final int getId() {
        return id_;
    }

    private void setId(int value) {
        bitField0_ |= 0x1;
        id_ = value;
    }

    private void clearId() {
        bitField0_ &= ~0x1;
        id_ = 0;
    }

    public static final int WIDTH_FIELD_NUMBER = 2;
    private int width_;

    public final boolean hasWidth() {
        return (bitField0_ & 0x2) != 0;
    }

    public final int getWidth() {
        return width_;
    }

    private void setWidth(int value) {
        bitField0_ |= 0x2;
        width_ = value;
    }

    private void clearWidth() {
        bitField0_ &= ~0x2;
        width_ = 0;
    }

    public static final int HEIGHT_FIELD_NUMBER = 3;
    private int height_;

    public final boolean hasHeight() {
        return (bitField0_ & 0x4) != 0;
    }

    public final int getHeight() {
        return height_;
    }

    private void setHeight(int value) {
        bitField0_ |= 0x4;
        height_ = value;
    }

    private void clearHeight() {
        bitField0_ &= ~0x4;
        height_ = 0;
    }

    public static final int HOTSPOTX_FIELD_NUMBER = 4;
    private int hotspotX_;

    public final boolean hasHotspotX() {
        return (bitField0_ & 0x8) != 0;
    }

    public final int getHotspotX() {
        return hotspotX_;
    }

    private void setHotspotX(int value) {
        bitField0_ |= 0x8;
        hotspotX_ = value;
    }

    private void clearHotspotX() {
        bitField0_ &= ~0x8;
        hotspotX_ = 0;
    }

    public static final int HOTSPOTY_FIELD_NUMBER = 5;
    private int hotspotY_;

    public final boolean hasHotspotY() {
        return (bitField0_ & 0x10) != 0;
    }

    public final int getHotspotY() {
        return hotspotY_;
    }

    private void setHotspotY(int value) {
        bitField0_ |= 0x10;
        hotspotY_ = value;
    }

    private void clearHotspotY() {
        bitField0_ &= ~0x10;
        hotspotY_ = 0;
    }

    public static final int PIXELS_FIELD_NUMBER = 6;
    private ByteString pixels_;

    public final boolean hasPixels() {
        return (bitField0_ & 0x20) != 0;
    }

    public final ByteString getPixels() {
        return pixels_;
    }

    private void setPixels(ByteString value) {
        Objects.requireNonNull(value);
        bitField0_ |= 0x20;
        pixels_ = value;
    }

    private void clearPixels() {
        bitField0_ = (bitField0_ & ~0x20);
        pixels_ = getDefaultInstance().getPixels();
    }

    private Takion$CursorPayload() {
        pixels_ = ByteString.EMPTY;
    }

    public static Takion$CursorPayload parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Takion$CursorPayload parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Takion$CursorPayload parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Takion$CursorPayload parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Takion$CursorPayload parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Takion$CursorPayload parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Takion$CursorPayload parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static Takion$CursorPayload parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Takion$CursorPayload parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Takion$CursorPayload parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Takion$CursorPayload parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static Takion$CursorPayload parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CursorPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
    public static CursorPayloadBuilder newBuilder(Takion$CursorPayload prototype) {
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
                return new Takion$CursorPayload();
            }
            case NEW_BUILDER: {
                return new CursorPayloadBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "bitField0_",
                        "id_",
                        "width_",
                        "height_",
                        "hotspotX_",
                        "hotspotY_",
                        "pixels_",
                };
                String info =
                        "\u0001\u0006\u0000\u0001\u0001\u0006\u0006\u0000\u0000\u0005\u0001\u150b\u0000" +
                                "\u0002\u150b\u0001\u0003\u150b\u0002\u0004\u150b\u0003\u0005\u150b\u0004" +
                                "\u0006\u100a\u0005";
                return Takion$CursorPayload.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Takion$CursorPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$CursorPayload.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser =
                                    new DefaultInstanceBasedParser<Takion$CursorPayload>(DEFAULT_INSTANCE);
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

    public static final Takion$CursorPayload DEFAULT_INSTANCE;
    static {
        Takion$CursorPayload defaultInstance = new Takion$CursorPayload();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                Takion$CursorPayload.class, defaultInstance);
    }

    public static Takion$CursorPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<Takion$CursorPayload> PARSER;

    public static Parser<Takion$CursorPayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
