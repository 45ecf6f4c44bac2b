package com.bellarex.standin;

import GK.takion.proto.Takion$TakionMessage;

import com.bellarex.jerasure.CauchyReedSolomonCodec;
import com.bellarex.remoteplay.CipherFactory;
import com.bellarex.remoteplay.MessageType;
import com.bellarex.remoteplay.PacketWriter;
import com.bellarex.remoteplay.SessionKeys;
import com.bellarex.remoteplay.message.audio.AudioMessage;
import com.bellarex.remoteplay.util.ByteUtil;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.tinylog.Logger;

/**
 * The console stand-in's media stream on UDP 9296 (in place of the console's encoder and packetizer),
 * started once the handshake is over (the client's stream info ack is acked). Every 10 ms it sends one
 * Opus frame (Concentus, the audio header's channels, rate and frame size, constant bit rate so each
 * unit stays within the 80 bytes of the client's plain audio path); every third tick a video frame
 * (consecutive frame ids, an Annex-B start code first, {@link #SOURCE_UNITS} source units each with
 * its 2-byte padding prefix and one Cauchy parity unit from {@link CauchyReedSolomonCodec#encode});
 * every second a heartbeat. Frames for
 * which {@link #losesUnit} holds go out without their second source unit, so the client rebuilds it
 * from the parity. Payloads are encrypted with the stream keys at keyPos+16, in the layout of the
 * Takion version agreed (2.0 from version 20). Of what the client sends back, its congestion reports
 * (with a good MAC) are recorded here; its feedback and mic audio by {@link ConsoleControls}.
 */
public final class StreamSender implements AutoCloseable {

    static final int SOURCE_UNITS = 3;
    private static final int TICK_MS = 10;

    final TakionResponder endpoint;
    private final boolean takion20;
    private final SessionKeys videoKeys;
    private final SessionKeys audioKeys;
    private final ScheduledExecutorService timer;
    private final Random random = new Random(1);
    private final OpusEncoder encoder;
    private final int channels;
    private final int sampleRate;
    private final short[] pcm;
    private final byte[] opus = new byte[80];
    private int tick;
    private int frameId;
    private int audioFrameId;
    private int packetId;
    private int audioPacketId;
    private long videoKeyPos;
    private long audioKeyPos;
    private long samples;

    /** The Annex-B bytes of the last frames sent, by frame id. */
    private final Map<Integer, byte[]> frames = new ConcurrentHashMap<>();
    /** Received and lost counts of each congestion report whose MAC is right. */
    public final List<int[]> congestionReports = new CopyOnWriteArrayList<>();

    StreamSender(TakionResponder endpoint) {
        this.endpoint = endpoint;
        this.takion20 = endpoint.version >= 20;
        this.videoKeys = endpoint.videoKeys;
        this.audioKeys = endpoint.audioKeys;
        ByteBuffer header = ByteBuffer.wrap(TakionResponder.AUDIO_HEADER);
        channels = header.get(0);
        sampleRate = header.getInt(2);
        pcm = new short[header.getInt(6) * channels];
        try {
            encoder = new OpusEncoder(sampleRate, channels, OpusApplication.OPUS_APPLICATION_AUDIO);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
        encoder.setUseVBR(false);
        encoder.setBitrate(48000);
        timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "standin-stream");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleAtFixedRate(this::tick, 0, TICK_MS, TimeUnit.MILLISECONDS);
    }

    /** Whether the frame of this id goes out without its second source unit. */
    public static boolean losesUnit(int frameId) {
        return frameId % 10 == 5;
    }

    /** The Annex-B bytes sent as the frame of this id, or null once it is older than 256 frames. */
    public byte[] frame(int frameId) {
        return frames.get(frameId);
    }

    private void tick() {
        try {
            sendAudio();
            if (tick % 3 == 0) {
                sendVideo();
            }
            if (tick % 100 == 0) {
                endpoint.sendMessage(TakionEndpoint.proto(out -> out.writeEnum(Takion$TakionMessage.TYPE_FIELD_NUMBER, MessageType.HEARTBEAT.getNumber())));
            }
            tick++;
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Console stand-in stopped streaming");
            close();
        }
    }

    private void sendAudio() throws IOException {
        int frameSize = pcm.length / channels;
        for (int i = 0; i < frameSize; i++, samples++) {
            short value = (short) (3000 * Math.sin(2 * Math.PI * 440 * samples / sampleRate));
            for (int c = 0; c < channels; c++) {
                pcm[i * channels + c] = value;
            }
        }
        int length;
        try {
            length = encoder.encode(pcm, 0, frameSize, opus, 0, opus.length);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
        byte[] unit = Arrays.copyOf(opus, length);
        long keyPos = audioKeyPos;
        audioKeyPos = (audioKeyPos + unit.length) & 0xFFFFFFFFL;
        endpoint.send(audioPacket(audioKeys, takion20, audioPacketId++, audioFrameId, keyPos, unit));
        audioFrameId = (audioFrameId + 1) & 0xFFFF;
    }

    /**
     * An audio packet of one unit of this frame and none of earlier ones (unit size, 0 backward,
     * 1 forward), the unit encrypted in place at keyPos+16.
     */
    static byte[] audioPacket(SessionKeys keys, boolean takion20, int packetId, int frameId, long keyPos, byte[] unit) {
        CipherFactory.encryptInPlace(keys, keyPos + 16, unit);
        AudioMessage message = new AudioMessage(takion20);
        message.setUp(packetId, frameId, 0, 1, unit.length << 8 | 1, (byte) 0, unit, false);
        message.setCryptoAndKeyPos(0, keyPos);
        PacketWriter writer = new PacketWriter();
        message.serialize(writer);
        return writer.buffer.toByteArray();
    }

    private void sendVideo() throws IOException {
        byte[] frame = new byte[1200 + random.nextInt(1800)];
        random.nextBytes(frame);
        // Annex-B start code, then an IDR slice first and non-IDR slices after it.
        frame[0] = 0;
        frame[1] = 0;
        frame[2] = 0;
        frame[3] = 1;
        frame[4] = (byte) (frameId == 0 ? 0x65 : 0x41);
        frames.put(frameId, frame);
        frames.remove((frameId - 256) & 0xFFFF);

        int part = (frame.length + SOURCE_UNITS - 1) / SOURCE_UNITS;
        int unitSize = part + 2;
        byte[][] units = new byte[SOURCE_UNITS][];
        byte[][] padded = new byte[SOURCE_UNITS][unitSize];
        for (int i = 0; i < SOURCE_UNITS; i++) {
            int from = i * part;
            int length = Math.min(part, frame.length - from);
            // The prefix is how much shorter the unit is than the common unit size.
            units[i] = new byte[length + 2];
            System.arraycopy(ByteUtil.toShortByteArray(part - length), 0, units[i], 0, 2);
            System.arraycopy(frame, from, units[i], 2, length);
            System.arraycopy(units[i], 0, padded[i], 0, units[i].length);
        }
        byte[][] parity = {new byte[unitSize]};
        CauchyReedSolomonCodec.getCauchyReedSolomonCodec(SOURCE_UNITS, 1, unitSize).encode(padded, parity);

        for (int i = 0; i < SOURCE_UNITS; i++) {
            if (!(i == 1 && losesUnit(frameId))) {
                endpoint.send(videoPacket(i, units[i]));
            }
        }
        endpoint.send(videoPacket(SOURCE_UNITS, parity[0]));
        frameId = (frameId + 1) & 0xFFFF;
    }

    private byte[] videoPacket(int unitIndex, byte[] unit) {
        byte[] payload = unit.clone();
        long keyPos = videoKeyPos;
        videoKeyPos = (videoKeyPos + payload.length) & 0xFFFFFFFFL;
        CipherFactory.encryptInPlace(videoKeys, keyPos + 16, payload);
        PacketWriter writer = new PacketWriter();
        writer.writeByte((byte) 2);
        if (takion20) {
            writer.writeShort(0);
            writer.writeShort(0);
            writer.writeInt(packetId++);
            writer.writeShort(0);
        } else {
            writer.writeShort(packetId++);
        }
        writer.writeShort(frameId);
        writer.writeInt((long) unitIndex << 21 | SOURCE_UNITS << 10 | 1);
        writer.writeByte((byte) 0);
        // The MAC slot, which the client does not check.
        writer.writeInt(0);
        writer.writeInt(keyPos);
        writer.writeShort(0);
        // Adaptive stream index 0 (bits 7..5): the first resolution of the stream info.
        writer.writeByte((byte) 0);
        writer.writeBytes(payload);
        return writer.buffer.toByteArray();
    }

    /** A datagram of the client that is not a control packet: congestion reports (type 5) are taken here. */
    void onMedia(byte[] datagram) {
        if ((datagram[0] & 15) != 5 || datagram.length < 15) {
            return;
        }
        // The MAC at 7 was taken with bytes 7..14 zero, under the audio keys at the counter in 11..14.
        byte[] check = datagram.clone();
        Arrays.fill(check, 11, 15, (byte) 0);
        long counter = ByteUtil.intByteArrayToUnsignedInt(datagram[11], datagram[12], datagram[13], datagram[14]);
        if (ConsoleControls.macCheck(audioKeys, check, 7, counter).equals("mac ok")) {
            int received = ByteUtil.shortByteArrayToUnsignedShort(datagram[3], datagram[4]);
            int lost = ByteUtil.shortByteArrayToUnsignedShort(datagram[5], datagram[6]);
            congestionReports.add(new int[]{received, lost});
            Logger.debug("Console stand-in got a congestion report: {} received, {} lost", received, lost);
        } else {
            Logger.warn("Console stand-in got a congestion report with a wrong MAC");
        }
    }

    @Override
    public void close() {
        timer.shutdownNow();
    }
}
