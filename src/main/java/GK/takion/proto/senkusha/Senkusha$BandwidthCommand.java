package GK.takion.proto.senkusha;

import com.bellarex.remoteplay.BandwidthCommandBuilder;
import com.bellarex.remoteplay.BandwidthCommandOrBuilder;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * Senkusha command with no fields: no caller sets or reads one. Fields it receives are kept as
 * unknown fields.
 */
public final class Senkusha$BandwidthCommand extends GeneratedMessageLite<Senkusha$BandwidthCommand, BandwidthCommandBuilder> implements BandwidthCommandOrBuilder {
    private Senkusha$BandwidthCommand() {}

    public static BandwidthCommandBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static BandwidthCommandBuilder newBuilder(Senkusha$BandwidthCommand prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Senkusha$BandwidthCommand();
            case NEW_BUILDER:
                return new BandwidthCommandBuilder();
            case BUILD_MESSAGE_INFO: {
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0000", null);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Senkusha$BandwidthCommand> parser = PARSER;
                if (parser == null) {
                    synchronized (Senkusha$BandwidthCommand.class) {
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

    public static final Senkusha$BandwidthCommand DEFAULT_INSTANCE;
    private static volatile Parser<Senkusha$BandwidthCommand> PARSER;

    static {
        DEFAULT_INSTANCE = new Senkusha$BandwidthCommand();
        GeneratedMessageLite.registerDefaultInstance(Senkusha$BandwidthCommand.class, DEFAULT_INSTANCE);
    }

    public static Senkusha$BandwidthCommand getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
