package GK.takion.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.MicConnectionPayloadBuilder;
import com.bellarex.remoteplay.MicConnectionPayloadOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$MicConnectionPayload extends GeneratedMessageLite<Takion$MicConnectionPayload, MicConnectionPayloadBuilder> implements MicConnectionPayloadOrBuilder {
    public static final Takion$MicConnectionPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$MicConnectionPayload> PARSER;
    private byte memoizedIsInitialized = 2;
    private int bitField0_;
    public static final int CONTROLLERID_FIELD_NUMBER = 1;
    private int controllerId_;
    public static final int CONNECTED_FIELD_NUMBER = 2;
    private boolean connected_;
    public static final int RESULT_FIELD_NUMBER = 3;
    private boolean result_;

    private Takion$MicConnectionPayload() {
    }

    public final boolean hasControllerId() {
        return (this.bitField0_ & 0x1) != 0x0;
    }

    public final int getControllerId() {
        return this.controllerId_;
    }

    private void setControllerId(final int value) {
        this.bitField0_ |= 0x1;
        this.controllerId_ = value;
    }

    private void clearControllerId() {
        this.bitField0_ &= 0xFFFFFFFE;
        this.controllerId_ = 0;
    }

    public final boolean hasConnected() {
        return (this.bitField0_ & 0x2) != 0x0;
    }

    public final boolean getConnected() {
        return this.connected_;
    }

    private void setConnected(final boolean value) {
        this.bitField0_ |= 0x2;
        this.connected_ = value;
    }

    private void clearConnected() {
        this.bitField0_ &= 0xFFFFFFFD;
        this.connected_ = false;
    }

    public final boolean hasResult() {
        return (this.bitField0_ & 0x4) != 0x0;
    }

    public final boolean getResult() {
        return this.result_;
    }

    private void setResult(final boolean value) {
        this.bitField0_ |= 0x4;
        this.result_ = value;
    }

    private void clearResult() {
        this.bitField0_ &= 0xFFFFFFFB;
        this.result_ = false;
    }

    public static Takion$MicConnectionPayload parseFrom(final ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicConnectionPayload.DEFAULT_INSTANCE, byteBuffer);
    }

    public static Takion$MicConnectionPayload parseFrom(final ByteBuffer byteBuffer, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicConnectionPayload.DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static Takion$MicConnectionPayload parseFrom(final ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicConnectionPayload.DEFAULT_INSTANCE, byteString);
    }

    public static Takion$MicConnectionPayload parseFrom(final ByteString byteString, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicConnectionPayload.DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static Takion$MicConnectionPayload parseFrom(final byte[] array) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicConnectionPayload.DEFAULT_INSTANCE, array);
    }

    public static Takion$MicConnectionPayload parseFrom(final byte[] array, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicConnectionPayload.DEFAULT_INSTANCE, array, extensionRegistryLite);
    }

    public static Takion$MicConnectionPayload parseFrom(final InputStream inputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicConnectionPayload.DEFAULT_INSTANCE, inputStream);
    }

    public static Takion$MicConnectionPayload parseFrom(final InputStream inputStream, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicConnectionPayload.DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static Takion$MicConnectionPayload parseDelimitedFrom(final InputStream inputStream) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(Takion$MicConnectionPayload.DEFAULT_INSTANCE, inputStream);
    }

    public static Takion$MicConnectionPayload parseDelimitedFrom(final InputStream inputStream, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(Takion$MicConnectionPayload.DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static Takion$MicConnectionPayload parseFrom(final CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicConnectionPayload.DEFAULT_INSTANCE, codedInputStream);
    }

    public static Takion$MicConnectionPayload parseFrom(final CodedInputStream codedInputStream, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$MicConnectionPayload.DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static MicConnectionPayloadBuilder newBuilder() {
        return Takion$MicConnectionPayload.DEFAULT_INSTANCE.createBuilder();
    }

    public static MicConnectionPayloadBuilder newBuilder(final Takion$MicConnectionPayload prototype) {
        return Takion$MicConnectionPayload.DEFAULT_INSTANCE.createBuilder(prototype);
    }

    protected final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Takion$MicConnectionPayload();
            }
            case NEW_BUILDER: {
                return new MicConnectionPayloadBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                return GeneratedMessageLite.newMessageInfo(Takion$MicConnectionPayload.DEFAULT_INSTANCE, "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0002\u0001\u1504\u0000\u0002\u1507\u0001\u0003\u1007\u0002", new Object[] { "bitField0_", "controllerId_", "connected_", "result_" });
            }
            case GET_DEFAULT_INSTANCE: {
                return Takion$MicConnectionPayload.DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Takion$MicConnectionPayload> parser;
                if ((parser = Takion$MicConnectionPayload.PARSER) == null) {
                    synchronized (Takion$MicConnectionPayload.class) {
                        if ((parser = Takion$MicConnectionPayload.PARSER) == null) {
                            parser = (Takion$MicConnectionPayload.PARSER = new DefaultInstanceBasedParser<>(Takion$MicConnectionPayload.DEFAULT_INSTANCE));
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

    public static Takion$MicConnectionPayload getDefaultInstance() {
        return Takion$MicConnectionPayload.DEFAULT_INSTANCE;
    }

    public static Parser<Takion$MicConnectionPayload> parser() {
        return Takion$MicConnectionPayload.DEFAULT_INSTANCE.getParserForType();
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(Takion$MicConnectionPayload.class, DEFAULT_INSTANCE = new Takion$MicConnectionPayload());
    }
}
