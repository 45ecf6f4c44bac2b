package com.bellarex.opuscodec;

import io.github.jaredmdobson.concentus.OpusException;

import java.nio.ByteBuffer;

/**
 * Stand-in for the maker's Opus decoder (com.bellarex.opuscodec, not available). It hands the decoding on
 * to the pure-Java Concentus decoder. Results follow libopus: the number of decoded samples per channel,
 * or a negative error code (-2 buffer too small, -4 invalid packet, ...) instead of an exception.
 * PCM is 16-bit little-endian, interleaved.
 */
public final class OpusDecoder {

    private static final int OPUS_BAD_ARG = -1;
    private static final int OPUS_INVALID_PACKET = -4;
    private static final int OPUS_INVALID_STATE = -6;

    private io.github.jaredmdobson.concentus.OpusDecoder decoder;
    private int channels;
    private byte[] inputBytes = new byte[0];
    private byte[] pcmBytes = new byte[0];

    public void initDecoder(int sampleRate, int channels) {
        try {
            this.decoder = new io.github.jaredmdobson.concentus.OpusDecoder(sampleRate, channels);
            this.channels = channels;
        } catch (OpusException e) {
            throw new IllegalStateException("Could not create the Opus decoder: " + e.getMessage(), e);
        }
    }

    /**
     * Decodes the input's remaining bytes without moving its position, and writes the PCM into the
     * output by absolute index from its position on, without moving the position either.
     */
    public int decode(ByteBuffer in, ByteBuffer out, int frameSize) {
        int length = in.remaining();
        if (inputBytes.length < length) {
            inputBytes = new byte[length];
        }
        in.get(in.position(), inputBytes, 0, length);

        int pcmLength = frameSize * channels * 2;
        if (pcmBytes.length < pcmLength) {
            pcmBytes = new byte[pcmLength];
        }
        int samples = decode(inputBytes, length, pcmBytes, frameSize);
        if (samples > 0) {
            int bytes = samples * channels * 2;
            if (bytes > out.remaining()) {
                return -2;
            }
            out.put(out.position(), pcmBytes, 0, bytes);
        }
        return samples;
    }

    public int decode(byte[] in, byte[] out, int frameSize) {
        return decode(in, in.length, out, frameSize);
    }

    private int decode(byte[] in, int length, byte[] out, int frameSize) {
        if (decoder == null) {
            return OPUS_INVALID_STATE;
        }
        try {
            return decoder.decode(in, 0, length, out, 0, frameSize, false);
        } catch (OpusException e) {
            return errorCode(e);
        } catch (IllegalArgumentException e) {
            return OPUS_BAD_ARG;
        } catch (RuntimeException e) {
            // Concentus can fail with index errors on malformed data, where libopus reports an invalid packet.
            return OPUS_INVALID_PACKET;
        }
    }

    /**
     * Concentus keeps the libopus code private but ends its message with the code's text, so the code is
     * found by comparing with the text of each known code.
     */
    private static int errorCode(OpusException e) {
        String message = e.getMessage() == null ? "" : e.getMessage();
        for (int code = -1; code >= -7; code--) {
            if (message.endsWith(new OpusException("", code).getMessage())) {
                return code;
            }
        }
        return OPUS_INVALID_PACKET;
    }

    public void closeDecoder() {
        decoder = null;
    }
}
