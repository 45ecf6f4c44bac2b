package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.ToggleMode;
import com.bellarex.remoteplay.XmbCommandPayloadBuilder;
import com.bellarex.remoteplay.XmbCommandPayloadOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$XmbCommandPayload extends GeneratedMessageLite<Takion$XmbCommandPayload, XmbCommandPayloadBuilder> implements XmbCommandPayloadOrBuilder {
    public static final int COMMAND_FIELD_NUMBER = 1;
    public static final int PLAYERID_FIELD_NUMBER = 2;
    public static final Takion$XmbCommandPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$XmbCommandPayload> PARSER;
    private int bitField0_;
    private int command_;
    private int playerId_;
    // 2 = not yet computed, 1 = initialized, 0 = not initialized
    private byte memoizedIsInitialized = 2;

    private Takion$XmbCommandPayload() {
    }

    public final boolean hasCommand() {
        return (this.bitField0_ & 1) != 0;
    }

    public final ToggleMode getCommand() {
        ToggleMode result = ToggleMode.forNumber(this.command_);
        if (result == null) {
            return ToggleMode.OFF;
        }
        return result;
    }

    private void setCommand(ToggleMode value) {
        this.command_ = value.getNumber();
        this.bitField0_ |= 1;
    }

    private void clearCommand() {
        this.bitField0_ &= -2;
        this.command_ = 0;
    }

    public final boolean hasPlayerId() {
        return (this.bitField0_ & 2) != 0;
    }

    public final int getPlayerId() {
        return this.playerId_;
    }

    private void setPlayerId(int value) {
        this.bitField0_ |= 2;
        this.playerId_ = value;
    }

    private void clearPlayerId() {
        this.bitField0_ &= -3;
        this.playerId_ = 0;
    }

    public static Takion$XmbCommandPayload parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$XmbCommandPayload parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$XmbCommandPayload parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$XmbCommandPayload parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$XmbCommandPayload parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$XmbCommandPayload parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$XmbCommandPayload parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$XmbCommandPayload parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$XmbCommandPayload parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$XmbCommandPayload parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$XmbCommandPayload parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$XmbCommandPayload parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XmbCommandPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static XmbCommandPayloadBuilder newBuilder(Takion$XmbCommandPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override 
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Takion$XmbCommandPayload();
            }
            case NEW_BUILDER: {
                return new XmbCommandPayloadBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = {"bitField0_", "command_", ToggleMode.internalGetVerifier(), "playerId_"};
                // Field layout descriptor read by the lite runtime
                String info = "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\0\u0001\u0001\u1d0c\0\u0002\u100b\u0001";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Takion$XmbCommandPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$XmbCommandPayload.class) {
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
                return Byte.valueOf(this.memoizedIsInitialized);
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                this.memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                return null;
            }
            default: {
                throw null;
            }
        }
    }

    public static Takion$XmbCommandPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Takion$XmbCommandPayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    static {
        Takion$XmbCommandPayload defaultInstance = new Takion$XmbCommandPayload();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Takion$XmbCommandPayload.class, defaultInstance);
    }
}
