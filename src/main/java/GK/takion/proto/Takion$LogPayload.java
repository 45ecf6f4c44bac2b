package GK.takion.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Internal;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.LogMessageOrBuilder;
import com.bellarex.remoteplay.LogPayloadBuilder;
import com.bellarex.remoteplay.LogPayloadOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class Takion$LogPayload extends GeneratedMessageLite<Takion$LogPayload, LogPayloadBuilder> implements LogPayloadOrBuilder {
    public static final Takion$LogPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$LogPayload> PARSER;
    private byte memoizedIsInitialized = 2;
    public static final int MESSAGES_FIELD_NUMBER = 1;
    private Internal.ProtobufList<Takion$LogMessage> messages_;

    private Takion$LogPayload() {
        this.messages_ = GeneratedMessageLite.emptyProtobufList();
    }

    public final List<Takion$LogMessage> getMessagesList() {
        return this.messages_;
    }

    public final List<? extends LogMessageOrBuilder> getMessagesOrBuilderList() {
        return this.messages_;
    }

    public final int getMessagesCount() {
        return this.messages_.size();
    }

    public final Takion$LogMessage getMessages(final int index) {
        return this.messages_.get(index);
    }

    public final LogMessageOrBuilder getMessagesOrBuilder(final int index) {
        return this.messages_.get(index);
    }

    private void ensureMessagesIsMutable() {
        final Internal.ProtobufList<Takion$LogMessage> messages_ = this.messages_;
        if (!messages_.isModifiable()) {
            this.messages_ = GeneratedMessageLite.mutableCopy(messages_);
        }
    }

    private void setMessages(final int index, final Takion$LogMessage value) {
        value.getClass();
        this.ensureMessagesIsMutable();
        this.messages_.set(index, value);
    }

    private void addMessages(final Takion$LogMessage value) {
        value.getClass();
        this.ensureMessagesIsMutable();
        this.messages_.add(value);
    }

    private void addMessages(final int index, final Takion$LogMessage value) {
        value.getClass();
        this.ensureMessagesIsMutable();
        this.messages_.add(index, value);
    }

    private void addAllMessages(final Iterable<? extends Takion$LogMessage> iterable) {
        this.ensureMessagesIsMutable();
        AbstractMessageLite.addAll(iterable, this.messages_);
    }

    private void clearMessages() {
        this.messages_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void removeMessages(final int index) {
        this.ensureMessagesIsMutable();
        this.messages_.remove(index);
    }

    public static Takion$LogPayload parseFrom(final ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$LogPayload.DEFAULT_INSTANCE, byteBuffer);
    }

    public static Takion$LogPayload parseFrom(final ByteBuffer byteBuffer, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$LogPayload.DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static Takion$LogPayload parseFrom(final ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$LogPayload.DEFAULT_INSTANCE, byteString);
    }

    public static Takion$LogPayload parseFrom(final ByteString byteString, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$LogPayload.DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static Takion$LogPayload parseFrom(final byte[] array) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$LogPayload.DEFAULT_INSTANCE, array);
    }

    public static Takion$LogPayload parseFrom(final byte[] array, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$LogPayload.DEFAULT_INSTANCE, array, extensionRegistryLite);
    }

    public static Takion$LogPayload parseFrom(final InputStream inputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$LogPayload.DEFAULT_INSTANCE, inputStream);
    }

    public static Takion$LogPayload parseFrom(final InputStream inputStream, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$LogPayload.DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static Takion$LogPayload parseDelimitedFrom(final InputStream inputStream) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(Takion$LogPayload.DEFAULT_INSTANCE, inputStream);
    }

    public static Takion$LogPayload parseDelimitedFrom(final InputStream inputStream, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(Takion$LogPayload.DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static Takion$LogPayload parseFrom(final CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$LogPayload.DEFAULT_INSTANCE, codedInputStream);
    }

    public static Takion$LogPayload parseFrom(final CodedInputStream codedInputStream, final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(Takion$LogPayload.DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static LogPayloadBuilder newBuilder() {
        return Takion$LogPayload.DEFAULT_INSTANCE.createBuilder();
    }

    public static LogPayloadBuilder newBuilder(final Takion$LogPayload prototype) {
        return Takion$LogPayload.DEFAULT_INSTANCE.createBuilder(prototype);
    }

    protected final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Takion$LogPayload();
            }
            case NEW_BUILDER: {
                return new LogPayloadBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                return GeneratedMessageLite.newMessageInfo(Takion$LogPayload.DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0001\u0001\u041b", new Object[] { "messages_", Takion$LogMessage.class });
            }
            case GET_DEFAULT_INSTANCE: {
                return Takion$LogPayload.DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Takion$LogPayload> parser;
                if ((parser = Takion$LogPayload.PARSER) == null) {
                    synchronized (Takion$LogPayload.class) {
                        if ((parser = Takion$LogPayload.PARSER) == null) {
                            parser = (Takion$LogPayload.PARSER = new DefaultInstanceBasedParser<>(Takion$LogPayload.DEFAULT_INSTANCE));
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

    public static Takion$LogPayload getDefaultInstance() {
        return Takion$LogPayload.DEFAULT_INSTANCE;
    }

    public static Parser<Takion$LogPayload> parser() {
        return Takion$LogPayload.DEFAULT_INSTANCE.getParserForType();
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(Takion$LogPayload.class, DEFAULT_INSTANCE = new Takion$LogPayload());
    }
}
