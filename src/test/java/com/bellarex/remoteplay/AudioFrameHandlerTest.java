package com.bellarex.remoteplay;

import com.bellarex.remoteplay.data.AudioVolume;
import com.bellarex.remoteplay.message.audio.AudioMessage;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AudioFrameHandlerTest {

    @Test
    void decodesOpusFramesIntoWholePcmBuffersForOpenAl() throws Exception {
        // Stereo, 16 bit, 48 kHz, 480 samples per frame (run with ALSOFT_DRIVERS=null for OpenAL's null device).
        byte[] header = {2, 16, 0, 0, (byte) 0xBB, (byte) 0x80, 0, 0, 0x01, (byte) 0xE0, 0, 0, 0, 1};
        AudioFrameHandler handler = new AudioFrameHandler(header, 19200, false, AudioVolume.MAXIMUM, false, false);
        OpusEncoder encoder = new OpusEncoder(48000, 2, OpusApplication.OPUS_APPLICATION_AUDIO);
        encoder.setUseVBR(false);
        short[] pcm = new short[960];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(i * 0.05));
        }
        try {
            List<Integer> uploaded = new ArrayList<>();
            // Two frames of the same unit size: the second reuses the input buffer the first one was decoded from.
            for (int frameId = 0; frameId < 2; frameId++) {
                byte[] packet = new byte[400];
                int length = encoder.encode(pcm, 0, 480, packet, 0, packet.length);
                AudioMessage message = new AudioMessage(false);
                message.setUp(frameId, frameId, 0, 1, length << 8 | 1, (byte) 0, Arrays.copyOf(packet, length), false);
                List<Integer> free = new ArrayList<>(handler.buffers);
                handler.submit(message);
                free.removeAll(handler.buffers);
                uploaded.addAll(free);
            }
            assertEquals(2, uploaded.size());
            for (int buffer : uploaded) {
                assertEquals(480 * 2 * 2, AL10.alGetBufferi(buffer, AL10.AL_SIZE));
            }
        } finally {
            handler.release();
        }
    }
}
