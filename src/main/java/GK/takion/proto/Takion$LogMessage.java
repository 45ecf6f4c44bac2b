package GK.takion.proto;

import com.bellarex.remoteplay.LogMessageBuilder;
import com.bellarex.remoteplay.LogMessageOrBuilder;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * Takion message with no fields: no caller sets or reads one. Fields it receives are kept as
 * unknown fields.
 */
public final class Takion$LogMessage extends GeneratedMessageLite<Takion$LogMessage, LogMessageBuilder> implements LogMessageOrBuilder {
    private Takion$LogMessage() {}

    public static LogMessageBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static LogMessageBuilder newBuilder(Takion$LogMessage prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$LogMessage();
            case NEW_BUILDER:
                return new LogMessageBuilder();
            case BUILD_MESSAGE_INFO: {
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0000", null);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$LogMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$LogMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
                return memoizedIsInitialized;
            case SET_MEMOIZED_IS_INITIALIZED:
                memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                return null;
        }
        throw new UnsupportedOperationException();
    }

    public static final Takion$LogMessage DEFAULT_INSTANCE;
    private static volatile Parser<Takion$LogMessage> PARSER;

    static {
        DEFAULT_INSTANCE = new Takion$LogMessage();
        GeneratedMessageLite.registerDefaultInstance(Takion$LogMessage.class, DEFAULT_INSTANCE);
    }

    public static Takion$LogMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
