package GK.takion.proto;

import com.bellarex.remoteplay.ServerMessagePayloadBuilder;
import com.bellarex.remoteplay.ServerMessagePayloadOrBuilder;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * Takion message with no fields: no caller sets or reads one. Fields it receives are kept as
 * unknown fields.
 */
public final class Takion$ServerMessagePayload extends GeneratedMessageLite<Takion$ServerMessagePayload, ServerMessagePayloadBuilder> implements ServerMessagePayloadOrBuilder {
    private Takion$ServerMessagePayload() {}

    public static ServerMessagePayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static ServerMessagePayloadBuilder newBuilder(Takion$ServerMessagePayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$ServerMessagePayload();
            case NEW_BUILDER:
                return new ServerMessagePayloadBuilder();
            case BUILD_MESSAGE_INFO: {
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0000", null);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$ServerMessagePayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$ServerMessagePayload.class) {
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

    public static final Takion$ServerMessagePayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$ServerMessagePayload> PARSER;

    static {
        DEFAULT_INSTANCE = new Takion$ServerMessagePayload();
        GeneratedMessageLite.registerDefaultInstance(Takion$ServerMessagePayload.class, DEFAULT_INSTANCE);
    }

    public static Takion$ServerMessagePayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
