package GK.takion.proto;

import com.bellarex.remoteplay.StreamInfoPayloadBuilder;
import com.bellarex.remoteplay.StreamInfoPayloadOrBuilder;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.Parser;

import java.util.List;

/**
 * Stream info: the video resolutions and the audio header. audioHeader is field 2, as in
 * RpConstants.STREAM_INFO_PAYLOAD; the number of the resolution field is this project's own choice
 * (see the README's "Placeholder values").
 */
public final class Takion$StreamInfoPayload extends GeneratedMessageLite<Takion$StreamInfoPayload, StreamInfoPayloadBuilder> implements StreamInfoPayloadOrBuilder {
    private int bitField0_;
    private Takion$StreamInfoPayload() {
        resolution_ = GeneratedMessageLite.emptyProtobufList();
        audioHeader_ = ByteString.EMPTY;
    }

    public static final int RESOLUTION_FIELD_NUMBER = 1;
    private Internal.ProtobufList<Takion$ResolutionPayload> resolution_;

    public final List<Takion$ResolutionPayload> getResolutionList() {
        return resolution_;
    }

    public static final int AUDIOHEADER_FIELD_NUMBER = 2;
    private ByteString audioHeader_;

    public final boolean hasAudioHeader() {
        return (bitField0_ & 0x1) != 0;
    }

    public final ByteString getAudioHeader() {
        return audioHeader_;
    }

    public static StreamInfoPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static StreamInfoPayloadBuilder newBuilder(Takion$StreamInfoPayload prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$StreamInfoPayload();
            case NEW_BUILDER:
                return new StreamInfoPayloadBuilder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "bitField0_",
                        "resolution_",
                        Takion$ResolutionPayload.class,
                        "audioHeader_",
                };
                String info = "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u001b\u0002\u100a\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<Takion$StreamInfoPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (Takion$StreamInfoPayload.class) {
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

    public static final Takion$StreamInfoPayload DEFAULT_INSTANCE;
    private static volatile Parser<Takion$StreamInfoPayload> PARSER;

    static {
        DEFAULT_INSTANCE = new Takion$StreamInfoPayload();
        GeneratedMessageLite.registerDefaultInstance(Takion$StreamInfoPayload.class, DEFAULT_INSTANCE);
    }

    public static Takion$StreamInfoPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
