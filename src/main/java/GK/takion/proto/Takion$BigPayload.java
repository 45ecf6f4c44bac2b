package GK.takion.proto;

import com.bellarex.remoteplay.BigPayloadBuilder;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * BIG: the client's key-exchange request.
 * Field numbers are this project's own choice; the code does not hold them (see the README's
 * "Placeholder values").
 */
public final class Takion$BigPayload extends GeneratedMessageLite<Takion$BigPayload, BigPayloadBuilder> {
    private int bitField0_;
    private Takion$BigPayload() {
        sessionKey_ = "";
        launchSpec_ = "";
        encryptedKey_ = ByteString.EMPTY;
        ecdhPubKey_ = ByteString.EMPTY;
        ecdhSig_ = ByteString.EMPTY;
    }

    public static final int CLIENTVERSION_FIELD_NUMBER = 1;
    private int clientVersion_;

    public final int getClientVersion() {
        return clientVersion_;
    }

    public final void setClientVersion(int value) {
        clientVersion_ = value;
        bitField0_ |= 0x1;
    }

    public static final int SESSIONKEY_FIELD_NUMBER = 2;
    private String sessionKey_;

    public final String getSessionKey() {
        return sessionKey_;
    }

    public final void setSessionKey(String value) {
        value.getClass();
        sessionKey_ = value;
        bitField0_ |= 0x2;
    }

    public static final int LAUNCHSPEC_FIELD_NUMBER = 3;
    private String launchSpec_;

    public final String getLaunchSpec() {
        return launchSpec_;
    }

    public final void setLaunchSpecBytes(ByteString value) {
        launchSpec_ = value.toStringUtf8();
        bitField0_ |= 0x4;
    }

    public static final int ENCRYPTEDKEY_FIELD_NUMBER = 4;
    private ByteString encryptedKey_;

    public final boolean hasEncryptedKey() {
        return (bitField0_ & 0x8) != 0;
    }

    public final void setEncryptedKey(ByteString value) {
        value.getClass();
        encryptedKey_ = value;
        bitField0_ |= 0x8;
    }

    public static final int ECDHPUBKEY_FIELD_NUMBER = 5;
    private ByteString ecdhPubKey_;

    public final ByteString getEcdhPubKey() {
        return ecdhPubKey_;
    }

    public final void setEcdhPubKey(ByteString value) {
        value.getClass();
        ecdhPubKey_ = value;
        bitField0_ |= 0x10;
    }

    public static final int ECDHSIG_FIELD_NUMBER = 6;
    private ByteString ecdhSig_;

    public final ByteString getEcdhSig() {
        return ecdhSig_;
    }

    public final void setEcdhSig(ByteString value) {
        value.getClass();
        ecdhSig_ = value;
        bitField0_ |= 0x20;
    }

    public static BigPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static BigPayloadBuilder newBuilder(Takion$BigPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$BigPayload();
            case NEW_BUILDER:
                return new BigPayloadBuilder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "bitField0_",
                        "clientVersion_",
                        "sessionKey_",
                        "launchSpec_",
                        "encryptedKey_",
                        "ecdhPubKey_",
                        "ecdhSig_",
                };
                String info = "\u0001\u0006\u0000\u0001\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u100b\u0000\u0002\u1008\u0001\u0003\u1008\u0002\u0004\u100a\u0003\u0005\u100a\u0004\u0006\u100a\u0005";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$BigPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$BigPayload.class) {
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

    public static final Takion$BigPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$BigPayload> PARSER;

    static {
        DEFAULT_INSTANCE = new Takion$BigPayload();
        GeneratedMessageLite.registerDefaultInstance(Takion$BigPayload.class, DEFAULT_INSTANCE);
    }

    public static Takion$BigPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
