package GK.takion.proto;

import com.bellarex.remoteplay.DisconnectPayloadBuilder;
import com.bellarex.remoteplay.DisconnectPayloadOrBuilder;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * Disconnect: a reason and optional event details.
 * Field numbers are this project's own choice; the code does not hold them (see the README's
 * "Placeholder values").
 */
public final class Takion$DisconnectPayload extends GeneratedMessageLite<Takion$DisconnectPayload, DisconnectPayloadBuilder> implements DisconnectPayloadOrBuilder {
    private int bitField0_;
    private Takion$DisconnectPayload() {
        reason_ = "";
    }

    public static final int REASON_FIELD_NUMBER = 1;
    private String reason_;

    public final boolean hasReason() {
        return (bitField0_ & 0x1) != 0;
    }

    public final String getReason() {
        return reason_;
    }

    public final void setReason(String value) {
        value.getClass();
        reason_ = value;
        bitField0_ |= 0x1;
    }

    public static final int EXTENDEDINFO_FIELD_NUMBER = 2;
    private Takion$EventCode extendedInfo_;

    public final boolean hasExtendedInfo() {
        return (bitField0_ & 0x2) != 0;
    }

    public final Takion$EventCode getExtendedInfo() {
        return extendedInfo_ == null ? Takion$EventCode.getDefaultInstance() : extendedInfo_;
    }

    public static DisconnectPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static DisconnectPayloadBuilder newBuilder(Takion$DisconnectPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$DisconnectPayload();
            case NEW_BUILDER:
                return new DisconnectPayloadBuilder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "bitField0_",
                        "reason_",
                        "extendedInfo_",
                };
                String info = "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1008\u0000\u0002\u1009\u0001";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$DisconnectPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$DisconnectPayload.class) {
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

    public static final Takion$DisconnectPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$DisconnectPayload> PARSER;

    static {
        DEFAULT_INSTANCE = new Takion$DisconnectPayload();
        GeneratedMessageLite.registerDefaultInstance(Takion$DisconnectPayload.class, DEFAULT_INSTANCE);
    }

    public static Takion$DisconnectPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
