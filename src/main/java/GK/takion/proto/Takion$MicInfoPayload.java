package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.MicCommand;
import com.bellarex.remoteplay.MicInfoPayloadBuilder;
import com.bellarex.remoteplay.MicInfoPayloadOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$MicInfoPayload extends GeneratedMessageLite<Takion$MicInfoPayload, MicInfoPayloadBuilder> implements MicInfoPayloadOrBuilder {
    public static final Takion$MicInfoPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$MicInfoPayload> PARSER;
    private byte memoizedIsInitialized = 2;
    private int bitField0_;
    public static final int MICINFOTYPE_FIELD_NUMBER = 1;
    private int micInfoType_;
    public static final int CONTROLLERID_FIELD_NUMBER = 2;
    private int controllerId_;
    public static final int CONNECTED_FIELD_NUMBER = 3;
    private boolean connected_;
    public static final int MUTED_FIELD_NUMBER = 4;
    private boolean muted_;
    public static final int RESULT_FIELD_NUMBER = 5;
    private boolean result_;

    private Takion$MicInfoPayload() {
    }

    public final boolean hasMicInfoType() {
        return (this.bitField0_ & 0x1) != 0x0;
    }

    public final MicCommand getMicInfoType() {
        final MicCommand forNumber;
        return ((forNumber = MicCommand.forNumber(this.micInfoType_)) == null) ? MicCommand.MIC_CONNECT : forNumber;
    }

    private void setMicInfoType(final MicCommand micCommand) {
        this.micInfoType_ = micCommand.getNumber();
        this.bitField0_ |= 0x1;
    }

    private void clearMicInfoType() {
        this.bitField0_ &= 0xFFFFFFFE;
        this.micInfoType_ = 0;
    }

    public final boolean hasControllerId() {
        return (this.bitField0_ & 0x2) != 0x0;
    }

    public final int getControllerId() {
        return this.controllerId_;
    }

    private void setControllerId(final int value) {
        this.bitField0_ |= 0x2;
        this.controllerId_ = value;
    }

    private void clearControllerId() {
        this.bitField0_ &= 0xFFFFFFFD;
        this.controllerId_ = 0;
    }

    public final boolean hasConnected() {
        return (this.bitField0_ & 0x4) != 0x0;
    }

    public final boolean getConnected() {
        return this.connected_;
    }

    private void setConnected(final boolean value) {
        this.bitField0_ |= 0x4;
        this.connected_ = value;
    }

    private void clearConnected() {
        this.bitField0_ &= 0xFFFFFFFB;
        this.connected_ = false;
    }

    public final boolean hasMuted() {
        return (this.bitField0_ & 0x8) != 0x0;
    }

    public final boolean getMuted() {
        return this.muted_;
    }

    private void setMuted(final boolean value) {
        this.bitField0_ |= 0x8;
        this.muted_ = value;
    }

    private void clearMuted() {
        this.bitField0_ &= 0xFFFFFFF7;
        this.muted_ = false;
    }

    public final boolean hasResult() {
        return (this.bitField0_ & 0x10) != 0x0;
    }

    public final boolean getResult() {
        return this.result_;
    }

    private void setResult(final boolean value) {
        this.bitField0_ |= 0x10;
        this.result_ = value;
    }

    private void clearResult() {
        this.bitField0_ &= 0xFFFFFFEF;
        this.result_ = false;
    }

    public static Takion$MicInfoPayload parseFrom(final ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicInfoPayload.DEFAULT_INSTANCE, byteBuffer);
    }

    public static Takion$MicInfoPayload parseFrom(final ByteBuffer byteBuffer, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicInfoPayload.DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static Takion$MicInfoPayload parseFrom(final ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicInfoPayload.DEFAULT_INSTANCE, byteString);
    }

    public static Takion$MicInfoPayload parseFrom(final ByteString byteString, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicInfoPayload.DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static Takion$MicInfoPayload parseFrom(final byte[] array) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicInfoPayload.DEFAULT_INSTANCE, array);
    }

    public static Takion$MicInfoPayload parseFrom(final byte[] array, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicInfoPayload.DEFAULT_INSTANCE, array, extensionRegistryLite);
    }

    public static Takion$MicInfoPayload parseFrom(final InputStream inputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicInfoPayload.DEFAULT_INSTANCE, inputStream);
    }

    public static Takion$MicInfoPayload parseFrom(final InputStream inputStream, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicInfoPayload.DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static Takion$MicInfoPayload parseDelimitedFrom(final InputStream inputStream) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(Takion$MicInfoPayload.DEFAULT_INSTANCE, inputStream);
    }

    public static Takion$MicInfoPayload parseDelimitedFrom(final InputStream inputStream, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(Takion$MicInfoPayload.DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static Takion$MicInfoPayload parseFrom(final CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicInfoPayload.DEFAULT_INSTANCE, codedInputStream);
    }

    public static Takion$MicInfoPayload parseFrom(final CodedInputStream codedInputStream, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicInfoPayload.DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static MicInfoPayloadBuilder newBuilder() {
        return Takion$MicInfoPayload.DEFAULT_INSTANCE.createBuilder();
    }

    public static MicInfoPayloadBuilder newBuilder(final Takion$MicInfoPayload prototype) {
        return Takion$MicInfoPayload.DEFAULT_INSTANCE.createBuilder(prototype);
    }

    protected final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Takion$MicInfoPayload();
            }
            case NEW_BUILDER: {
                return new MicInfoPayloadBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                return GeneratedMessageLite.newMessageInfo(Takion$MicInfoPayload.DEFAULT_INSTANCE, "\u0001\u0005\u0000\u0001\u0001\u0005\u0005\u0000\u0000\u0001\u0001\u1d0c\u0000\u0002\u100b\u0001\u0003\u1007\u0002\u0004\u1007\u0003\u0005\u1007\u0004", new Object[] { "bitField0_", "micInfoType_", MicCommand.getVerifier(), "controllerId_", "connected_", "muted_", "result_" });
            }
            case GET_DEFAULT_INSTANCE: {
                return Takion$MicInfoPayload.DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Takion$MicInfoPayload> parser;
                if ((parser = Takion$MicInfoPayload.PARSER) == null) {
                    synchronized (Takion$MicInfoPayload.class) {
                        if ((parser = Takion$MicInfoPayload.PARSER) == null) {
                            parser = (Takion$MicInfoPayload.PARSER = new DefaultInstanceBasedParser<>(Takion$MicInfoPayload.DEFAULT_INSTANCE));
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return this.memoizedIsInitialized;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                this.memoizedIsInitialized = (byte)((arg0 == null) ? 0 : 1);
                return null;
            }
            default: {
                throw null;
            }
        }
    }

    public static Takion$MicInfoPayload getDefaultInstance() {
        return Takion$MicInfoPayload.DEFAULT_INSTANCE;
    }

    public static Parser<Takion$MicInfoPayload> parser() {
        return Takion$MicInfoPayload.DEFAULT_INSTANCE.getParserForType();
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(Takion$MicInfoPayload.class, DEFAULT_INSTANCE = new Takion$MicInfoPayload());
    }
}
