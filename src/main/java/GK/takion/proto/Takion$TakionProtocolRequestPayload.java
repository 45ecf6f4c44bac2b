package GK.takion.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.TakionProtocolRequestPayloadBuilder;
import com.bellarex.remoteplay.TakionProtocolRequestPayloadOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class Takion$TakionProtocolRequestPayload extends GeneratedMessageLite<Takion$TakionProtocolRequestPayload, TakionProtocolRequestPayloadBuilder> implements TakionProtocolRequestPayloadOrBuilder {
    public static final Takion$TakionProtocolRequestPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$TakionProtocolRequestPayload> PARSER = null;
    public static final int SUPPORTEDTAKIONVERSIONS_FIELD_NUMBER = 1;
    private Internal.IntList supportedTakionVersions_ = GeneratedMessageLite.emptyIntList();

    private Takion$TakionProtocolRequestPayload() {}

    public final List<Integer> getSupportedTakionVersionsList() {
        return this.supportedTakionVersions_;
    }

    public final int getSupportedTakionVersionsCount() {
        return this.supportedTakionVersions_.size();
    }

    public final int getSupportedTakionVersions(int index) {
        return this.supportedTakionVersions_.getInt(index);
    }

    private void ensureSupportedTakionVersionsIsMutable() {
        if (!this.supportedTakionVersions_.isModifiable()) {
            this.supportedTakionVersions_ = GeneratedMessageLite.mutableCopy(this.supportedTakionVersions_);
        }
    }

    private void setSupportedTakionVersions(int index, int value) {
        ensureSupportedTakionVersionsIsMutable();
        this.supportedTakionVersions_.setInt(index, value);
    }

    public final void addSupportedTakionVersions(int value) {
        ensureSupportedTakionVersionsIsMutable();
        this.supportedTakionVersions_.addInt(value);
    }

    private void addAllSupportedTakionVersions(Iterable<? extends Integer> values) {
        ensureSupportedTakionVersionsIsMutable();
        AbstractMessageLite.addAll(values, this.supportedTakionVersions_);
    }

    private void clearSupportedTakionVersions() {
        this.supportedTakionVersions_ = GeneratedMessageLite.emptyIntList();
    }

    public static Takion$TakionProtocolRequestPayload parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$TakionProtocolRequestPayload parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$TakionProtocolRequestPayload parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$TakionProtocolRequestPayload parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$TakionProtocolRequestPayload parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$TakionProtocolRequestPayload parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$TakionProtocolRequestPayload parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$TakionProtocolRequestPayload parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$TakionProtocolRequestPayload parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$TakionProtocolRequestPayload parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$TakionProtocolRequestPayload parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$TakionProtocolRequestPayload parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static TakionProtocolRequestPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static TakionProtocolRequestPayloadBuilder newBuilder(Takion$TakionProtocolRequestPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$TakionProtocolRequestPayload();
            case NEW_BUILDER:
                return new TakionProtocolRequestPayloadBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001d", new Object[]{"supportedTakionVersions_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Takion$TakionProtocolRequestPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$TakionProtocolRequestPayload.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf((byte) 1);
            default:
                throw null;
        }
    }

    static {
        Takion$TakionProtocolRequestPayload defaultInstance = new Takion$TakionProtocolRequestPayload();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Takion$TakionProtocolRequestPayload.class, defaultInstance);
    }

    public static Takion$TakionProtocolRequestPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Takion$TakionProtocolRequestPayload> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
