package GK.takion.proto.senkusha;

import com.bellarex.remoteplay.ClientMtuCommandBuilder;
import com.bellarex.remoteplay.ClientMtuCommandOrBuilder;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * Senkusha client MTU report: the MTUs measured each way.
 * Field numbers are this project's own choice; the code does not hold them (see the README's
 * "Placeholder values").
 */
public final class Senkusha$ClientMtuCommand extends GeneratedMessageLite<Senkusha$ClientMtuCommand, ClientMtuCommandBuilder> implements ClientMtuCommandOrBuilder {
    private int bitField0_;
    private Senkusha$ClientMtuCommand() {}

    public static final int ID_FIELD_NUMBER = 1;
    private int id_;

    public final int getId() {
        return id_;
    }

    public final void setId(int value) {
        id_ = value;
        bitField0_ |= 0x1;
    }

    public static final int STATE_FIELD_NUMBER = 2;
    private boolean state_;

    public final boolean getState() {
        return state_;
    }

    public final void setState(boolean value) {
        state_ = value;
        bitField0_ |= 0x2;
    }

    public static final int MTUREQ_FIELD_NUMBER = 3;
    private int mtuReq_;

    public final int getMtuReq() {
        return mtuReq_;
    }

    public final void setMtuReq(int value) {
        mtuReq_ = value;
        bitField0_ |= 0x4;
    }

    public static final int MTUDOWN_FIELD_NUMBER = 4;
    private int mtuDown_;

    public final int getMtuDown() {
        return mtuDown_;
    }

    public final void setMtuDown(int value) {
        mtuDown_ = value;
        bitField0_ |= 0x8;
    }

    public static ClientMtuCommandBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static ClientMtuCommandBuilder newBuilder(Senkusha$ClientMtuCommand prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Senkusha$ClientMtuCommand();
            case NEW_BUILDER:
                return new ClientMtuCommandBuilder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "bitField0_",
                        "id_",
                        "state_",
                        "mtuReq_",
                        "mtuDown_",
                };
                String info = "\u0001\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u100b\u0000\u0002\u1007\u0001\u0003\u100b\u0002\u0004\u100b\u0003";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Senkusha$ClientMtuCommand> parser = PARSER;
                if (parser == null) {
                    synchronized (Senkusha$ClientMtuCommand.class) {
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

    public static final Senkusha$ClientMtuCommand DEFAULT_INSTANCE;
    private static volatile Parser<Senkusha$ClientMtuCommand> PARSER;

    static {
        DEFAULT_INSTANCE = new Senkusha$ClientMtuCommand();
        GeneratedMessageLite.registerDefaultInstance(Senkusha$ClientMtuCommand.class, DEFAULT_INSTANCE);
    }

    public static Senkusha$ClientMtuCommand getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
