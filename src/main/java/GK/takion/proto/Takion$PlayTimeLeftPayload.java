package GK.takion.proto;

import com.bellarex.remoteplay.PlayTimeLeftPayloadBuilder;
import com.bellarex.remoteplay.PlayTimeLeftPayloadOrBuilder;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * Takion message with no fields: no caller sets or reads one. Fields it receives are kept as
 * unknown fields.
 */
public final class Takion$PlayTimeLeftPayload extends GeneratedMessageLite<Takion$PlayTimeLeftPayload, PlayTimeLeftPayloadBuilder> implements PlayTimeLeftPayloadOrBuilder {
    private Takion$PlayTimeLeftPayload() {}

    public static PlayTimeLeftPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static PlayTimeLeftPayloadBuilder newBuilder(Takion$PlayTimeLeftPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$PlayTimeLeftPayload();
            case NEW_BUILDER:
                return new PlayTimeLeftPayloadBuilder();
            case BUILD_MESSAGE_INFO: {
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0000", null);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$PlayTimeLeftPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$PlayTimeLeftPayload.class) {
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

    public static final Takion$PlayTimeLeftPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$PlayTimeLeftPayload> PARSER;

    static {
        DEFAULT_INSTANCE = new Takion$PlayTimeLeftPayload();
        GeneratedMessageLite.registerDefaultInstance(Takion$PlayTimeLeftPayload.class, DEFAULT_INSTANCE);
    }

    public static Takion$PlayTimeLeftPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
