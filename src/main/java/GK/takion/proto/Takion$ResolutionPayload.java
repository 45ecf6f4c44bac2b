package GK.takion.proto;

import com.bellarex.remoteplay.ResolutionPayloadBuilder;
import com.bellarex.remoteplay.ResolutionPayloadOrBuilder;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * One video resolution with its video header.
 * Field numbers are this project's own choice; the code does not hold them (see the README's
 * "Placeholder values").
 */
public final class Takion$ResolutionPayload extends GeneratedMessageLite<Takion$ResolutionPayload, ResolutionPayloadBuilder> implements ResolutionPayloadOrBuilder {
    private int bitField0_;
    private Takion$ResolutionPayload() {
        videoHeader_ = ByteString.EMPTY;
    }

    public static final int WIDTH_FIELD_NUMBER = 1;
    private int width_;

    public final int getWidth() {
        return width_;
    }

    public static final int HEIGHT_FIELD_NUMBER = 2;
    private int height_;

    public final int getHeight() {
        return height_;
    }

    public static final int VIDEOHEADER_FIELD_NUMBER = 3;
    private ByteString videoHeader_;

    public final ByteString getVideoHeader() {
        return videoHeader_;
    }

    public static ResolutionPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static ResolutionPayloadBuilder newBuilder(Takion$ResolutionPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$ResolutionPayload();
            case NEW_BUILDER:
                return new ResolutionPayloadBuilder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "bitField0_",
                        "width_",
                        "height_",
                        "videoHeader_",
                };
                String info = "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u100b\u0000\u0002\u100b\u0001\u0003\u100a\u0002";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$ResolutionPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$ResolutionPayload.class) {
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

    public static final Takion$ResolutionPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$ResolutionPayload> PARSER;

    static {
        DEFAULT_INSTANCE = new Takion$ResolutionPayload();
        GeneratedMessageLite.registerDefaultInstance(Takion$ResolutionPayload.class, DEFAULT_INSTANCE);
    }

    public static Takion$ResolutionPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
