package GK.takion.proto;

import com.bellarex.remoteplay.EventCodeBuilder;
import com.bellarex.remoteplay.EventCodeOrBuilder;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * Event details of a disconnect.
 * Field numbers are this project's own choice; the code does not hold them (see the README's
 * "Placeholder values").
 */
public final class Takion$EventCode extends GeneratedMessageLite<Takion$EventCode, EventCodeBuilder> implements EventCodeOrBuilder {
    private int bitField0_;
    private Takion$EventCode() {
        eventCode_ = "";
        name_ = "";
        description_ = "";
    }

    public static final int EVENTCODE_FIELD_NUMBER = 1;
    private String eventCode_;

    public final boolean hasEventCode() {
        return (bitField0_ & 0x1) != 0;
    }

    public final String getEventCode() {
        return eventCode_;
    }

    public static final int NAME_FIELD_NUMBER = 2;
    private String name_;

    public final boolean hasName() {
        return (bitField0_ & 0x2) != 0;
    }

    public final String getName() {
        return name_;
    }

    public static final int DESCRIPTION_FIELD_NUMBER = 3;
    private String description_;

    public final boolean hasDescription() {
        return (bitField0_ & 0x4) != 0;
    }

    public final String getDescription() {
        return description_;
    }

    public static EventCodeBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static EventCodeBuilder newBuilder(Takion$EventCode prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$EventCode();
            case NEW_BUILDER:
                return new EventCodeBuilder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "bitField0_",
                        "eventCode_",
                        "name_",
                        "description_",
                };
                String info = "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u1008\u0000\u0002\u1008\u0001\u0003\u1008\u0002";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$EventCode> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$EventCode.class) {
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

    public static final Takion$EventCode DEFAULT_INSTANCE;
    private static volatile Parser<Takion$EventCode> PARSER;

    static {
        DEFAULT_INSTANCE = new Takion$EventCode();
        GeneratedMessageLite.registerDefaultInstance(Takion$EventCode.class, DEFAULT_INSTANCE);
    }

    public static Takion$EventCode getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
