package GK.takion.proto;

import com.bellarex.remoteplay.ControllerType;
import com.bellarex.remoteplay.ControllerConnectionPayloadBuilder;
import com.bellarex.remoteplay.ControllerConnectionPayloadOrBuilder;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * A controller connected or disconnected on the client.
 * Field numbers are this project's own choice; the code does not hold them (see the README's
 * "Placeholder values").
 */
public final class Takion$ControllerConnectionPayload extends GeneratedMessageLite<Takion$ControllerConnectionPayload, ControllerConnectionPayloadBuilder> implements ControllerConnectionPayloadOrBuilder {
    private int bitField0_;
    private Takion$ControllerConnectionPayload() {}

    public static final int CONTROLLERID_FIELD_NUMBER = 1;
    private int controllerId_;

    public final int getControllerId() {
        return controllerId_;
    }

    public final void setControllerId(int value) {
        controllerId_ = value;
        bitField0_ |= 0x1;
    }

    public static final int CONNECTED_FIELD_NUMBER = 2;
    private boolean connected_;

    public final boolean getConnected() {
        return connected_;
    }

    public final void setConnected(boolean value) {
        connected_ = value;
        bitField0_ |= 0x2;
    }

    public static final int CONTROLLERTYPE_FIELD_NUMBER = 3;
    private int controllerType_;

    public final ControllerType getControllerType() {
        ControllerType result = ControllerType.forNumber(controllerType_);
        return result == null ? ControllerType.NOTSET : result;
    }

    public final void setControllerType(ControllerType value) {
        value.getClass();
        controllerType_ = value.getNumber();
        bitField0_ |= 0x4;
    }

    public static ControllerConnectionPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static ControllerConnectionPayloadBuilder newBuilder(Takion$ControllerConnectionPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$ControllerConnectionPayload();
            case NEW_BUILDER:
                return new ControllerConnectionPayloadBuilder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "bitField0_",
                        "controllerId_",
                        "connected_",
                        "controllerType_",
                        ControllerType.getVerifier(),
                };
                String info = "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u1004\u0000\u0002\u1007\u0001\u0003\u180c\u0002";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$ControllerConnectionPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$ControllerConnectionPayload.class) {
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

    public static final Takion$ControllerConnectionPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$ControllerConnectionPayload> PARSER;

    static {
        DEFAULT_INSTANCE = new Takion$ControllerConnectionPayload();
        GeneratedMessageLite.registerDefaultInstance(Takion$ControllerConnectionPayload.class, DEFAULT_INSTANCE);
    }

    public static Takion$ControllerConnectionPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
