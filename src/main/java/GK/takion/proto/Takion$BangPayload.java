package GK.takion.proto;

import com.bellarex.remoteplay.BangPayloadBuilder;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * BANG: the console's answer to BIG.
 * Field numbers are this project's own choice; the code does not hold them (see the README's
 * "Placeholder values").
 */
public final class Takion$BangPayload extends GeneratedMessageLite<Takion$BangPayload, BangPayloadBuilder> {
    private int bitField0_;
    private Takion$BangPayload() {
        ecdhPubKey_ = ByteString.EMPTY;
        ecdhSig_ = ByteString.EMPTY;
    }

    public static final int SERVERVERSION_FIELD_NUMBER = 1;
    private int serverVersion_;

    public final boolean hasServerVersion() {
        return (bitField0_ & 0x1) != 0;
    }

    public static final int VERSIONACCEPTED_FIELD_NUMBER = 2;
    private boolean versionAccepted_;

    public final boolean hasVersionAccepted() {
        return (bitField0_ & 0x2) != 0;
    }

    public static final int ENCRYPTEDKEYACCEPTED_FIELD_NUMBER = 3;
    private boolean encryptedKeyAccepted_;

    public final boolean hasEncryptedKeyAccepted() {
        return (bitField0_ & 0x4) != 0;
    }

    public static final int ECDHPUBKEY_FIELD_NUMBER = 4;
    private ByteString ecdhPubKey_;

    public final boolean hasEcdhPubKey() {
        return (bitField0_ & 0x8) != 0;
    }

    public final ByteString getEcdhPubKey() {
        return ecdhPubKey_;
    }

    public static final int ECDHSIG_FIELD_NUMBER = 5;
    private ByteString ecdhSig_;

    public final boolean hasEcdhSig() {
        return (bitField0_ & 0x10) != 0;
    }

    public final ByteString getEcdhSig() {
        return ecdhSig_;
    }

    public static BangPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static BangPayloadBuilder newBuilder(Takion$BangPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$BangPayload();
            case NEW_BUILDER:
                return new BangPayloadBuilder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "bitField0_",
                        "serverVersion_",
                        "versionAccepted_",
                        "encryptedKeyAccepted_",
                        "ecdhPubKey_",
                        "ecdhSig_",
                };
                String info = "\u0001\u0005\u0000\u0001\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u100b\u0000\u0002\u1007\u0001\u0003\u1007\u0002\u0004\u100a\u0003\u0005\u100a\u0004";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$BangPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$BangPayload.class) {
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

    public static final Takion$BangPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$BangPayload> PARSER;

    static {
        DEFAULT_INSTANCE = new Takion$BangPayload();
        GeneratedMessageLite.registerDefaultInstance(Takion$BangPayload.class, DEFAULT_INSTANCE);
    }

    public static Takion$BangPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
