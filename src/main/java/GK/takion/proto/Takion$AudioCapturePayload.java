package GK.takion.proto;

import com.bellarex.remoteplay.AudioCapturePayloadBuilder;
import com.bellarex.remoteplay.AudioCapturePayloadOrBuilder;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * Takion message with no fields: no caller sets or reads one. Fields it receives are kept as
 * unknown fields.
 */
public final class Takion$AudioCapturePayload extends GeneratedMessageLite<Takion$AudioCapturePayload, AudioCapturePayloadBuilder> implements AudioCapturePayloadOrBuilder {
    private Takion$AudioCapturePayload() {}

    public static AudioCapturePayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static AudioCapturePayloadBuilder newBuilder(Takion$AudioCapturePayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$AudioCapturePayload();
            case NEW_BUILDER:
                return new AudioCapturePayloadBuilder();
            case BUILD_MESSAGE_INFO: {
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0000", null);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$AudioCapturePayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$AudioCapturePayload.class) {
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

    public static final Takion$AudioCapturePayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$AudioCapturePayload> PARSER;

    static {
        DEFAULT_INSTANCE = new Takion$AudioCapturePayload();
        GeneratedMessageLite.registerDefaultInstance(Takion$AudioCapturePayload.class, DEFAULT_INSTANCE);
    }

    public static Takion$AudioCapturePayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
