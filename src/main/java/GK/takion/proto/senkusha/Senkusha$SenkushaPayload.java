package GK.takion.proto.senkusha;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.SenkushaPayloadBuilder;
import com.bellarex.remoteplay.SenkushaCommandType;
import com.bellarex.remoteplay.SenkushaPayloadOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Senkusha$SenkushaPayload extends GeneratedMessageLite<Senkusha$SenkushaPayload, SenkushaPayloadBuilder>
        implements SenkushaPayloadOrBuilder {

    private int bitField0_;
    public static final int COMMAND_FIELD_NUMBER = 1;
    private int command_;

    public static final int ECHOCOMMAND_FIELD_NUMBER = 2;
    private Senkusha$EchoCommand echoCommand_;

    public static final int MTUCOMMAND_FIELD_NUMBER = 3;
    private Senkusha$MtuCommand mtuCommand_;

    public static final int BANDWIDTHCOMMAND_FIELD_NUMBER = 4;
    private Senkusha$BandwidthCommand bandwidthCommand_;

    public static final int CLIENTMTUCOMMAND_FIELD_NUMBER = 5;
    private Senkusha$ClientMtuCommand clientMtuCommand_;

    private Senkusha$SenkushaPayload() {
    }

    public final boolean hasCommand() {
        return ((bitField0_ & 0x00000001) != 0);
    }

    public final SenkushaCommandType getCommand() {
        SenkushaCommandType result = SenkushaCommandType.forNumber(command_);
        return result == null ? SenkushaCommandType.ECHO_COMMAND : result;
    }

    public final void setCommand(SenkushaCommandType value) {
        this.command_ = value.getNumber();
        this.bitField0_ |= 0x00000001;
    }

    private void clearCommand() {
        this.bitField0_ = (bitField0_ & ~0x00000001);
        command_ = 0;
    }

    public final boolean hasEchoCommand() {
        return ((bitField0_ & 0x00000002) != 0);
    }

    public final Senkusha$EchoCommand getEchoCommand() {
        return echoCommand_ == null ? Senkusha$EchoCommand.getDefaultInstance() : echoCommand_;
    }

    public final void setEchoCommand(Senkusha$EchoCommand value) {
        value.getClass();
        echoCommand_ = value;
        bitField0_ |= 0x00000002;
    }

    private void mergeEchoCommand(Senkusha$EchoCommand value) {
        value.getClass();
        if ((echoCommand_ != null && echoCommand_ != Senkusha$EchoCommand.getDefaultInstance())) {
            echoCommand_ = Senkusha$EchoCommand.newBuilder(echoCommand_).mergeFrom(value).buildPartial();
        } else {
            echoCommand_ = value;
        }
        bitField0_ |= 0x00000002;
    }

    private void clearEchoCommand() {
        echoCommand_ = null;
        bitField0_ = (bitField0_ & ~0x00000002);
    }

    public final boolean hasMtuCommand() {
        return ((bitField0_ & 0x00000004) != 0);
    }

    public final Senkusha$MtuCommand getMtuCommand() {
        return mtuCommand_ == null ? Senkusha$MtuCommand.getDefaultInstance() : mtuCommand_;
    }

    public final void setMtuCommand(Senkusha$MtuCommand value) {
        value.getClass();
        mtuCommand_ = value;
        bitField0_ |= 0x00000004;
    }

    private void mergeMtuCommand(Senkusha$MtuCommand value) {
        value.getClass();
        if ((mtuCommand_ != null && mtuCommand_ != Senkusha$MtuCommand.getDefaultInstance())) {
            mtuCommand_ = Senkusha$MtuCommand.newBuilder(mtuCommand_).mergeFrom(value).buildPartial();
        } else {
            mtuCommand_ = value;
        }
        bitField0_ |= 0x00000004;
    }

    private void clearMtuCommand() {
        mtuCommand_ = null;
        bitField0_ = (bitField0_ & ~0x00000004);
    }

    public final boolean hasBandwidthCommand() {
        return ((bitField0_ & 0x00000008) != 0);
    }

    public final Senkusha$BandwidthCommand getBandwidthCommand() {
        return bandwidthCommand_ == null ? Senkusha$BandwidthCommand.getDefaultInstance() : bandwidthCommand_;
    }

    private void setBandwidthCommand(Senkusha$BandwidthCommand value) {
        value.getClass();
        bandwidthCommand_ = value;
        bitField0_ |= 0x00000008;
    }

    private void mergeBandwidthCommand(Senkusha$BandwidthCommand value) {
        value.getClass();
        if ((bandwidthCommand_ != null && bandwidthCommand_ != Senkusha$BandwidthCommand.getDefaultInstance())) {
            bandwidthCommand_ = Senkusha$BandwidthCommand.newBuilder(bandwidthCommand_).mergeFrom(value).buildPartial();
        } else {
            bandwidthCommand_ = value;
        }
        bitField0_ |= 0x00000008;
    }

    private void clearBandwidthCommand() {
        bandwidthCommand_ = null;
        bitField0_ = (bitField0_ & ~0x00000008);
    }

    public final boolean hasClientMtuCommand() {
        return ((bitField0_ & 0x00000010) != 0);
    }

    public final Senkusha$ClientMtuCommand getClientMtuCommand() {
        return clientMtuCommand_ == null ? Senkusha$ClientMtuCommand.getDefaultInstance() : clientMtuCommand_;
    }

    public final void setClientMtuCommand(Senkusha$ClientMtuCommand value) {
        value.getClass();
        clientMtuCommand_ = value;
        bitField0_ |= 0x00000010;
    }

    private void mergeClientMtuCommand(Senkusha$ClientMtuCommand value) {
        value.getClass();
        if ((clientMtuCommand_ != null && clientMtuCommand_ != Senkusha$ClientMtuCommand.getDefaultInstance())) {
            clientMtuCommand_ = Senkusha$ClientMtuCommand.newBuilder(clientMtuCommand_).mergeFrom(value).buildPartial();
        } else {
            clientMtuCommand_ = value;
        }
        bitField0_ |= 0x00000010;
    }

    private void clearClientMtuCommand() {
        clientMtuCommand_ = null;
        bitField0_ = (bitField0_ & ~0x00000010);
    }

    public static Senkusha$SenkushaPayload parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Senkusha$SenkushaPayload parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Senkusha$SenkushaPayload parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Senkusha$SenkushaPayload parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Senkusha$SenkushaPayload parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Senkusha$SenkushaPayload parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Senkusha$SenkushaPayload parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Senkusha$SenkushaPayload parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Senkusha$SenkushaPayload parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Senkusha$SenkushaPayload parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Senkusha$SenkushaPayload parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Senkusha$SenkushaPayload parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static SenkushaPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static SenkushaPayloadBuilder newBuilder(Senkusha$SenkushaPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Senkusha$SenkushaPayload();
            }
            case NEW_BUILDER: {
                return new SenkushaPayloadBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "bitField0_",
                        "command_",
                        SenkushaCommandType.internalGetVerifier(),
                        "echoCommand_",
                        "mtuCommand_",
                        "bandwidthCommand_",
                        "clientMtuCommand_",
                };
                String info =
                        "\u0001\u0005\u0000\u0001\u0001\u0005\u0005\u0000\u0000\u0005\u0001\u1d0c\u0000"
                                + "\u0002\u1409\u0001\u0003\u1409\u0002\u0004\u1409\u0003\u0005\u1409"
                                + "\u0004";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Senkusha$SenkushaPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Senkusha$SenkushaPayload.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return memoizedIsInitialized;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                memoizedIsInitialized = arg0 == null ? (byte) 0 : (byte) 1;
                return null;
            }
        }
        throw new NullPointerException();
    }

    private byte memoizedIsInitialized = 2;

    public static Senkusha$SenkushaPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Senkusha$SenkushaPayload DEFAULT_INSTANCE;
    private static volatile com.google.protobuf.Parser<Senkusha$SenkushaPayload> PARSER;

    static {
        DEFAULT_INSTANCE = new Senkusha$SenkushaPayload();
        GeneratedMessageLite.registerDefaultInstance(Senkusha$SenkushaPayload.class, DEFAULT_INSTANCE);
    }

    public static com.google.protobuf.Parser<Senkusha$SenkushaPayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
