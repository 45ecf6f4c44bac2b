/*
 * Tests audio playback and the unpacking of audio units. Two tests encode Opus frames with the
 * concentus encoder, wrap them in AudioMessage objects, and compare the handler's list of free
 * OpenAL buffer ids before and after submit; the ids that left the list count as filled buffers.
 * The third test serializes encrypted messages and feeds them to AudioStreamHandler.onEvent. A
 * proxy StreamControlChannel records the first byte of each unit that reaches onHapticAudio. The
 * first two tests release their handler in finally, so it is released even when an assertion
 * fails.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.data.AudioVolume;
import com.bellarex.remoteplay.message.audio.AudioMessage;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.lang.reflect.Proxy;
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
        // Constant bit rate keeps the encoded length the same for identical input, so both
        // messages carry units of one size.
        encoder.setUseVBR(false);
        // The 960 interleaved samples are 480 per channel, one frame's worth. The sine at
        // amplitude 8000 makes the frame non-silent.
        short[] pcm = new short[960];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(i * 0.05));
        }
        try {
            List<Integer> uploaded = new ArrayList<>();
            // Two frames of the same unit size: the second reuses the input buffer the first one was decoded from.
            for (int frameId = 0; frameId < 2; frameId++) {
                byte[] packet = new byte[400];
                // encode reads 480 samples per channel from pcm and returns the packet length,
                // which must fit the 400-byte buffer.
                int length = encoder.encode(pcm, 0, 480, packet, 0, packet.length);
                AudioMessage message = new AudioMessage(false);
                // The packed value holds the unit length above the low byte. Going by the layout
                // given for 0x20 in the next test, a low byte of 1 means one current unit and no
                // older ones.
                message.setUp(frameId, frameId, 0, 1, length << 8 | 1, (byte) 0, Arrays.copyOf(packet, length), false);
                // Copying the free ids before submit and removing those still free afterwards
                // leaves only the ids that this submit took.
                List<Integer> free = new ArrayList<>(handler.buffers);
                handler.submit(message);
                free.removeAll(handler.buffers);
                uploaded.addAll(free);
            }
            assertEquals(2, uploaded.size());
            for (int buffer : uploaded) {
                // 480 samples × 2 channels × 2 bytes of 16-bit PCM = 1920 bytes, so each buffer
                // holds one whole decoded frame.
                assertEquals(480 * 2 * 2, AL10.alGetBufferi(buffer, AL10.AL_SIZE));
            }
        } finally {
            handler.release();
        }
    }

    @Test
    void aMessageOfTwoOlderUnitsPlaysTheFramesOfBoth() throws Exception {
        byte[] header = {2, 16, 0, 0, (byte) 0xBB, (byte) 0x80, 0, 0, 0x01, (byte) 0xE0, 0, 0, 0, 1};
        CongestionAudioFrameHandler handler = new CongestionAudioFrameHandler(header, 19200, false, AudioVolume.MAXIMUM, false, false);
        OpusEncoder encoder = new OpusEncoder(48000, 2, OpusApplication.OPUS_APPLICATION_AUDIO);
        encoder.setUseVBR(false);
        byte[] packet = new byte[400];
        // A silent frame is enough here, because only the number of buffers taken is checked.
        int length = encoder.encode(new short[960], 0, 480, packet, 0, packet.length);
        try {
            // Frame 10 with no current unit and the units of frames 8 and 9 (0x20: 0 current, 2 older).
            byte[] payload = new byte[length * 2];
            // The same packet is copied twice, giving two units of equal length that match the
            // single unit length in the packed value.
            System.arraycopy(packet, 0, payload, 0, length);
            System.arraycopy(packet, 0, payload, length, length);
            AudioMessage message = new AudioMessage(false);
            message.setUp(10, 10, 0, 2, length << 8 | 0x20, (byte) 0, payload, false);
            List<Integer> free = new ArrayList<>(handler.buffers);
            handler.submit(message);
            free.removeAll(handler.buffers);
            // Two buffers are taken, one for each older unit, although the message has no current
            // unit.
            assertEquals(2, free.size());
        } finally {
            handler.release();
        }
    }

    @Test
    void theFecPathPassesOnTheUnitOfEachNextFrame() throws Exception {
        StreamStarter state = new StreamStarter();
        List<Integer> sent = new ArrayList<>();
        // The proxy answers every call with null. It records only the first payload byte of
        // onHapticAudio, which the fill pattern below sets to the number of the unit's frame.
        state.listeners.add((StreamControlChannel) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{StreamControlChannel.class}, (proxy, method, args) -> {
            if (method.getName().equals("onHapticAudio")) {
                sent.add((int) ((byte[]) args[0])[0]);
            }
            return null;
        }));
        TakionSession context = new TakionSession(0, 0);
        // The key values do not matter here; the handler only has to read the messages with the
        // same keys that encrypt them.
        context.audioKeys = CipherFactory.deriveAudioCipher(new byte[16], new byte[32]);
        AudioStreamHandler handler = new AudioStreamHandler(state, null, context, null, true);
        // Frames 2 and 3 at the stream's start, each with no current unit and the 120-byte units of the two frames before it.
        for (int frameId = 2; frameId < 4; frameId++) {
            byte[] payload = new byte[240];
            // The two fills tag the 120-byte units with frameId-2 and frameId-1. Frame 2 therefore
            // carries units 0 and 1, and frame 3 carries units 1 and 2.
            Arrays.fill(payload, 0, 120, (byte) (frameId - 2));
            Arrays.fill(payload, 120, 240, (byte) (frameId - 1));
            // The key position given to encryptInPlace is 16 more than the frameId*240 recorded by
            // setCryptoAndKeyPos below; CipherTest uses such +16 positions too.
            CipherFactory.encryptInPlace(context.audioKeys, frameId * 240 + 16, payload);
            AudioMessage message = new AudioMessage(false);
            message.setUp(frameId, frameId, 0, 2, 120 << 8 | 0x20, (byte) 0, payload, false);
            message.setCryptoAndKeyPos(0, frameId * 240);
            PacketWriter writer = new PacketWriter();
            // The bytes are serialized with PacketWriter and handed to onEvent, so the message
            // goes through parsing and decryption as received data would.
            message.serialize(writer);
            AudioBuffer buffer = new AudioBuffer();
            buffer.data = writer.buffer.toByteArray();
            // The expected list is [1, 2]: frame 2 passes on unit 1 and skips unit 0, and frame 3
            // passes on only unit 2, since unit 1 was already sent.
            handler.onEvent(buffer, frameId, true);
        }
        // Frame 0's unit is skipped at the start.
        assertEquals(List.of(1, 2), sent);
    }
}
